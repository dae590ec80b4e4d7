/*
 * Reports images that cannot be decoded: the image parser created here tries a full conversion of
 * each image and adds its element to the container only when conversion throws an ImageException
 * or a RuntimeException. Images that decode are not added, and the decoded result is discarded.
 */
package de.obvara.stage.trusted.pdf.check;

import com.rentatix.document.pdf.app.trusted.CSUnknownImageParser;

import de.obvara.cwt.image.ImageException;
import de.obvara.pdf.content.element.CSImageElement;
import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.platform.cwt.image.pdf2swt.ImageConverter;
import de.obvara.tools.message.IMessageBundle;

public class CollectUnknown extends com.rentatix.document.pdf.app.trusted.CollectUnknown {

	protected static final IMessageBundle Msg = PACKAGE.Messages;

	public CollectUnknown() {
		super();
	}

	@Override
	protected CSUnknownImageParser createImageParser() {
		return new CSUnknownImageParser() {
			@Override
			protected void basicProcessImage(PDImage image) {
				CSImageElement imageElement = new CSImageElement(image);
				try {
					// try a real decode
					new ImageConverter().convertImage(image);
				} catch (ImageException e) {
					// image is unsupported
					getContainer().add(imageElement);
				} catch (RuntimeException e) {
					// the image is suspicious
					getContainer().add(imageElement);
				}
			}
		};
	}
}
