/*
 * Builds, for an annotation, a presentation support that reads the annotation afresh on every
 * call, so later changes to its subtype or contents show up; any other object yields null.
 */
package com.rentatix.application.pdf.annotation.kernel;

import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.presentation.common.PresentationSupportFactory;

/**
 * Presents annotations (in selections, property dialogs, lists): label from the annotation
 * type, the annotation's contents as tip.
 */
public class PDAnnotationPresentationSupportFactory extends PresentationSupportFactory {

	private static final PDAnnotationPresentationSupportFactory INSTANCE = new PDAnnotationPresentationSupportFactory();

	public static PDAnnotationPresentationSupportFactory get() {
		return INSTANCE;
	}

	protected PDAnnotationPresentationSupportFactory() {
		super();
	}

	@Override
	protected IPresentationSupport basicCreatePresentationSupport(Object object) {
		if (!(object instanceof PDAnnotation)) {
			return null;
		}
		final PDAnnotation annotation = (PDAnnotation) object;
		return new IPresentationSupport() {
			public String getDescription() {
				return getTip();
			}

			public String getIconName() {
				// Uses the subtype's string form lower-cased with the root locale, so the icon
				// name does not vary with the user's locale; a null subtype gives "null".
				return "icons/annotation_" + String.valueOf(annotation.cosGetSubtype()).toLowerCase(java.util.Locale.ROOT); //$NON-NLS-1$
			}

			public String getLabel() {
				return annotation.getSubtypeLabel();
			}

			public String getTip() {
				String contents = annotation.getContents();
				// Falls back to the label only when contents are null; empty contents are returned
				// as they are.
				return contents == null ? getLabel() : contents;
			}
		};
	}
}
