/*
 * Action that opens a single PDF image in its own viewer. perform wraps the dereferenced image in
 * an in-memory ImageDocument and first asks the trusted viewer factory to show it. If that yields
 * no result, it falls back to the default document viewer and attaches listeners that launch a
 * trusted assessment when that viewer starts and release it when it stops.
 */
package de.obvara.stage.trusted.pdf.check;

import com.rentatix.document.image.ImageDocument;
import com.rentatix.trusted.assessment.TrustedAssessmentTools;

import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.platform.cwt.image.PDImageContainer;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.action.ActionAdapter;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.StartedEvent;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.valueholder.ObjectHolder;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.viewer.common.DocumentViewerFactory;

public class ShowPDImage extends ActionAdapter {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	private final COSIndirectObject cosImage;

	public ShowPDImage(COSIndirectObject cosImage) {
		super();
		this.cosImage = cosImage;
	}

	public COSIndirectObject getCOSImage() {
		return cosImage;
	}

	public String getLabel() {
		return Msg.getString("ShowPDImage.label");
	}

	protected PDImage getPDImage() {
		COSObject cosValue = getCOSImage().dereference();
		return (PDImage) PDImage.META.createFromCos(cosValue);
	}

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		PDImage image = getPDImage();
		final PDImageContainer container = new PDImageContainer(image);
		Args args = Args.create();
		// The wrapper has a fixed long name and never reports itself changed.
		final ImageDocument document = new ImageDocument(null, container) {
			public String getLongName() {
				return "Image";
			}

			public boolean isChanged() {
				return false;
			}
		};
		// The document is acquired only for the launch attempts; the finally block releases it on
		// every path, including both early returns.
		document.acquire();
		try {
			args.put("document", document);
			IProcessor<?> viewer = null;
			try {
				// try trusted viewer
				viewer = (IProcessor<?>) FunctorTools.launch(
						"com.rentatix.trusted.viewer.TrustedViewerFactory",
						args);
			} catch (Exception e) {
				// fall back to the default viewer below
			}
			// A viewer with a non-null result means the trusted factory handled the image; a
			// thrown exception, a null viewer or a null result continues to the fallback.
			if (viewer != null && viewer.getResult() != null) {
				// it was a trusted viewer
				return null;
			}
			try {
				// try as_is
				viewer = (IProcessor<?>) FactoryTools.createInstance(
						DocumentViewerFactory.ID, args);
			} catch (Exception e) {
				Log.warn(e.getMessage(), e);
				return null;
			}
			// Shared by both listeners: the started handler stores the assessment processor, and
			// the stopped handler releases whatever the holder has, which is null if the launch
			// failed.
			final ObjectHolder holder = new ObjectHolder();
			viewer.addNotificationListener(StartedEvent.ID,
					new INotificationListener() {
						@Override
						public void handleEvent(Event event) {
							try {
								holder.set(TrustedAssessmentTools
										.launchAssessment(document));
							} catch (FunctorException e) {
								Log.warn(e.getMessage(), e);
							}
						}
					});
			viewer.addNotificationListener(StoppedEvent.ID,
					new INotificationListener() {
						@Override
						public void handleEvent(Event event) {
							TrustedAssessmentTools
									.releaseAssessment((IProcessor<?>) holder
											.get());
						}
					});
			// Hands the fallback viewer on through FunctorTools.asResult; perform itself returns
			// null in every case.
			FunctorTools.asResult(viewer);
		} finally {
			document.release(document);
		}
		return null;
	}

}
