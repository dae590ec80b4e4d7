package de.obvara.pdf.app.appearance;

import de.obvara.pdf.app.appearance.widget.WidgetAppearanceCreator;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDWidgetAnnotation;

import java.io.IOException;

/**
 * Static helpers to (re)create the appearances of annotations and fields: widgets through the
 * {@link WidgetAppearanceCreator}, other annotations through PDFBox's appearance handlers.
 * Creation can be suspended for an annotation while several of its properties change.
 */
public class AppearanceCreatorTools {

	/**
	 * The suspension count lives in an attribute of the annotation's COS object under this private
	 * key, which no other class can reach.
	 */
	private static final Object ATTR_SUSPENDED = new Object();

	private static final IAppearanceCreator WIDGET_CREATOR = new WidgetAppearanceCreator();

	/**
	 * Create the appearance of <code>annotation</code> (nothing while suspended).
	 */
	public static void createAppearance(PDAnnotation annotation) {
		if (annotation == null || isSuspended(annotation)) {
			return;
		}
		if (annotation instanceof PDWidgetAnnotation) {
			WIDGET_CREATOR.createAppearance(annotation, null);
			return;
		}
		COSDocument doc = annotation.cosGetDoc();
		try {
			// PDFBox wraps the same COS dictionary, so the appearance it builds is written into
			// this annotation's own dictionary.
			org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation boxAnnotation = org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation
					.createAnnotation(annotation.cosGetDict().cosGetDict());
			if (doc != null) {
				boxAnnotation.constructAppearances(doc.cosGetPDFBox());
			} else {
				boxAnnotation.constructAppearances();
			}
		} catch (IOException | RuntimeException e) {
			de.obvara.tools.yalf.common.LogTools.getLogger(AppearanceCreatorTools.class)
					.warn("can't create appearance of " + annotation, e); //$NON-NLS-1$
		}
	}

	/**
	 * Create the appearances of all widgets of <code>field</code>.
	 */
	public static void createAppearance(PDAcroFormField field) {
		if (field == null) {
			return;
		}
		for (Object widget : field.getAnnotations()) {
			createAppearance((PDAnnotation) widget);
		}
	}

	public static boolean isSuspended(PDAnnotation annotation) {
		Integer count = (Integer) annotation.cosGetObject().getAttribute(ATTR_SUSPENDED);
		return count != null && count > 0;
	}

	/**
	 * End a {@link #suspendAppearanceCreation}; the last one creates the appearance.
	 */
	public static void resumeAppearanceCreation(PDAnnotation annotation) {
		Integer count = (Integer) annotation.cosGetObject().getAttribute(ATTR_SUSPENDED);
		// A resume without a matching suspend gives 0 and creates the appearance at once. Example:
		// two suspends store 2, the first resume stores 1, the second removes the attribute and
		// creates the appearance.
		int value = count == null ? 0 : count - 1;
		// Storing null at zero removes the attribute, so the count never drops below zero.
		annotation.cosGetObject().setAttribute(ATTR_SUSPENDED, value <= 0 ? null : value);
		if (value <= 0) {
			createAppearance(annotation);
		}
	}

	/**
	 * Hold back appearance creation for <code>annotation</code> until resumed (nests).
	 */
	public static void suspendAppearanceCreation(PDAnnotation annotation) {
		Integer count = (Integer) annotation.cosGetObject().getAttribute(ATTR_SUSPENDED);
		// Each suspend adds one, so nested suspends need as many resumes.
		annotation.cosGetObject().setAttribute(ATTR_SUSPENDED, count == null ? 1 : count + 1);
	}

	private AppearanceCreatorTools() {
	}
}
