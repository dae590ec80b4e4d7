package de.obvara.pdf.app.design;

import de.obvara.pdf.cos.COSName;

import java.util.HashMap;
import java.util.Map;

/**
 * The annotation designers by annotation subtype. The standard kinds have a
 * {@link CommonAnnotationDesigner}; others can be registered.
 */
public class AnnotationDesignerRegistry {

	/**
	 * Shared registry; set replaces it for every later get.
	 */
	private static AnnotationDesignerRegistry Active = new AnnotationDesignerRegistry();

	public static AnnotationDesignerRegistry get() {
		return Active;
	}

	public static void set(AnnotationDesignerRegistry active) {
		Active = active;
	}

	private final Map<COSName, IAnnotationDesigner> designers = new HashMap<>();

	public AnnotationDesignerRegistry() {
		// Only Square, Circle and Polygon get the designer that supports an interior color.
		IAnnotationDesigner plain = new CommonAnnotationDesigner(false, true);
		IAnnotationDesigner filled = new CommonAnnotationDesigner(true, true);
		for (String subtype : new String[] { "Text", "FreeText", "Line", "Ink", "Highlight", "Underline", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"Squiggly", "StrikeOut", "Stamp", "Link", "FileAttachment", "PolyLine", "Caret" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			designers.put(COSName.constant(subtype), plain);
		}
		for (String subtype : new String[] { "Square", "Circle", "Polygon" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			designers.put(COSName.constant(subtype), filled);
		}
		// Widgets can be changed but not copied or pasted.
		designers.put(COSName.constant("Widget"), new CommonAnnotationDesigner(false, false)); //$NON-NLS-1$
	}

	/**
	 * The designer of <code>subtype</code>, or null.
	 */
	public synchronized IAnnotationDesigner lookupAnnotationDesigner(COSName subtype) {
		// Subtypes that aren't registered, such as Popup, give null.
		return subtype == null ? null : designers.get(subtype);
	}

	public synchronized void registerAnnotationDesigner(COSName subtype, IAnnotationDesigner designer) {
		// Replaces any designer already registered for the subtype.
		designers.put(subtype, designer);
	}
}
