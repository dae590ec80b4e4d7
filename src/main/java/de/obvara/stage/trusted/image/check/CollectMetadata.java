/*
 * Aspect for an image document whose implementation is created on demand as the root element of
 * the image container's metadata document. The container is taken from the document's
 * implementation. An IOException while reading the metadata is logged at warning level and
 * rethrown wrapped in AspectImplException.
 */
package de.obvara.stage.trusted.image.check;

import com.rentatix.application.aspect.Aspect;
import com.rentatix.application.aspect.AspectImplException;
import com.rentatix.document.image.ImageDocument;

import de.obvara.cwt.image.IImageContainer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;

public class CollectMetadata extends Aspect {
	private static final ILogger Log = PACKAGE.Log;

	protected static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Kept as an ImageDocument so that createImpl can reach the image container without a cast on
	 * the parent.
	 */
	private ImageDocument document;

	public CollectMetadata(ImageDocument parent) {
		super(parent);
		this.document = parent;
	}

	@Override
	protected Object createImpl() throws AspectImplException {
		IImageContainer container = (IImageContainer) document.getImpl();
		try {
			// Returns the DOM root element, not the metadata object, so consumers of this aspect
			// receive an XML element.
			return container.getMetadata().getDocument().getDocumentElement();
		} catch (IOException e) {
			Log.log(Level.WARN, e.getMessage(), new Object[] { e });
			throw new AspectImplException(e);
		}
	}

	@Override
	public String getIconName() {
		return "icons/branch";
	}

	@Override
	public String getLabel() {
		return Msg.getString("CollectMetadata.Metadata");
	}
}
