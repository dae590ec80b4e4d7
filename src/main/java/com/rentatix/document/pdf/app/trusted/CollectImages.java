/*
 * Builds a per-page list of image statements for a PDF document and decodes each image only when
 * its statement's detail is requested. assess wraps myCreateImpl in an Aspect. myCreateImpl walks
 * the page chain and runs each page's content stream, and each annotation's normal appearance
 * stream, through getLayout to gather image elements. Each image becomes an OK statement whose
 * detail rebuilds the image and hands it to the subclass's getImageData. Streams that cannot be
 * read yield their own statements.
 */
package com.rentatix.document.pdf.app.trusted;

import com.rentatix.application.aspect.Aspect;
import com.rentatix.application.aspect.AspectImplException;

import de.obvara.document.model.IDocument;
import de.obvara.layout.ILayoutContainer;
import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.content.CSDeviceBasedInterpreter;
import de.obvara.pdf.content.CSException;
import de.obvara.pdf.content.element.CSImageElement;
import de.obvara.pdf.content.element.CSImageParser;
import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDResources;
import de.obvara.tools.assessment.SimpleStatement;
import de.obvara.tools.assessment.StatementSeverity;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class CollectImages extends CollectDocumentAspects {
	protected static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Interprets a content stream with an image parser as the device and returns the parser's
	 * container, whose children are later cast to image elements. A CSException is swallowed, so
	 * the container is returned even after a failed run.
	 */
	private static ILayoutContainer getLayout(CSContent content,
			PDResources resources) {
		CSImageParser parser = new CSImageParser();
		CSDeviceBasedInterpreter interpreter = new CSDeviceBasedInterpreter(
				null, parser);
		try {
			interpreter.process(content, resources);
		} catch (CSException ce) {
			// ignore
		}
		return parser.getContainer();
	}

	/**
	 * Only the label and icon are set here; the page scan runs through createImpl, which defers to
	 * myCreateImpl with the same document.
	 */
	@Override
	public Aspect assess(final IDocument idoc) {
		Aspect result = new Aspect(idoc) {
			@Override
			protected Object createImpl() throws AspectImplException {
				return myCreateImpl(idoc);
			}
		};
		result.setLabel(Msg.getString("CollectImages.id")); //$NON-NLS-1$
		result.setIconName("icons/images"); //$NON-NLS-1$
		return result;
	}

	/**
	 * Create Aspect implementation data
	 * 
	 * @param idoc
	 * @return Aspect implementation data
	 */
	protected Object myCreateImpl(final IDocument idoc) {
		PDDocument doc = (PDDocument) idoc.getImpl();
		int pnum = 0;
		List result = new ArrayList();
		PDPage page = doc.getPageTree().getFirstPage();
		while (page != null) {
			pnum++;
			List imageElements = new ArrayList();
			CSContent content = null;
			// An unreadable page content gets an OK-severity statement, and that page's
			// annotations are skipped too. The page must be advanced before continue, or the loop
			// would revisit the same page forever.
			try {
				content = page.getContentStream();
			} catch (RuntimeException con) {
				String text = Msg.getString("TrustedPDF.PageErrorContentStream", new Object[] { new Integer(pnum) }); //$NON-NLS-1$
				SimpleStatement ss = generateStatement(doc, StatementSeverity.OK, text, null);
				ss.setDetail(Msg.getString("TrustedPDF.PageErrorContentStreamDetail", new Object[] { new Integer(pnum) })); //$NON-NLS-1$
				result.add(ss);
				page = page.getNextPage();
				continue;
			}
			ILayoutContainer layout = getLayout(content, page.getResources());
			imageElements.addAll(Arrays.asList(layout.children()));
			// add imageElements from annotation appearance streams
			List annots = page.getAnnotations();
			if (annots != null) {
				Iterator iter = annots.iterator();
				while (iter.hasNext()) {
					PDAnnotation annot = (PDAnnotation) iter.next();
					// Annotations without an appearance, or whose normal appearance is null, add
					// no images.
					if (annot.getAppearance() == null) {
						continue;
					}
					PDForm appearance = annot.getAppearance().getNormalAppearance(null);
					if (appearance == null) {
						continue;
					}
					try {
						content = appearance.getContentStream();
					} catch (RuntimeException con) {
						String text = Msg.getString("TrustedPDF.FormErrorContentStream", new Object[] { new Integer(pnum) }); //$NON-NLS-1$
						SimpleStatement ss = generateStatement(doc, StatementSeverity.OK, text, null);
						ss.setDetail(Msg.getString("TrustedPDF.FormErrorContentStreamDetail", new Object[] { new Integer(pnum) })); //$NON-NLS-1$
						result.add(ss);
						continue;
					}
					layout = getLayout(content, appearance.getResources());
					imageElements.addAll(Arrays.asList(layout.children()));
				}
			}
			// remember data
			if (!imageElements.isEmpty()) {
				// imgnum restarts at 1 on every page and numbers content-stream images before
				// annotation images. For example, two images in the content and one in an
				// appearance are reported as images 1, 2 and 3 of page pnum.
				int imgnum = 0;
				Iterator iter = imageElements.iterator();
				while (iter.hasNext()) {
					imgnum++;
					CSImageElement ie = (CSImageElement) iter.next();
					final PDImage pdimage = ie.getImage();
					String text = Msg.getString("TrustedPDF.ImagesPage", new Object[] { //$NON-NLS-1$
									new Integer(imgnum).toString(),
									new Integer(pnum).toString() 
								});
					SimpleStatement ss = generateStatement(doc, StatementSeverity.OK, text, null);
					// The detail keeps only the image's indirect object. Each getAspect call
					// rebuilds a PDImage from it, and any exception becomes the localized
					// decoding-error text instead of propagating.
					ss.setDetail(new LazyAspect() {
						/** cos source */
						private COSIndirectObject io = pdimage.cosGetObject().getIndirectObject();

						public Object getAspect() {
							try {
								return getImageData(getPDImage());
							} catch (Exception e) {
								return Msg.getString("CollectImages.errorDecoding"); 
							}
						}

						/**
						 * Recreates the image from its indirect object.
						 */
						protected PDImage getPDImage() {
							COSObject cosobj = io.dereference();
							return (PDImage) PDImage.META.createFromCos(cosobj);
						}
					});
					// Runs after the detail is set and before the statement is added.
					attachActions(ss, pdimage);
					result.add(ss);
				}
			}
			page = page.getNextPage();
		}
		// check for images
		if (result.isEmpty()) {
			String text = Msg.getString("TrustedPDF.NoImages"); //$NON-NLS-1$
			SimpleStatement ss = generateStatement(doc, StatementSeverity.OK, text, null);
			ss.setDetail(text);
			result.add(ss);
		}
		return result;
	}

	/**
	 * This is called for each image statement with the image it describes.
	 * 
	 * Overwrite this method to add additional action sets.
	 * 
	 * @param ss
	 * @param pdimage
	 */
	protected void attachActions(SimpleStatement ss, PDImage pdimage) {
	}

	/**
	 * Implement the bundling of the detailed image data. This can use the
	 * parameters offered in this level to create some kind of detailed
	 * information (e.g. a Properties holder).
	 * 
	 * @return the detailed image data
	 */
	protected abstract Object getImageData(PDImage pdimage);
}
