package de.obvara.pdf.signature.change;

/**
 * A widget (field annotation) was added, removed or modified.
 */
public class WidgetChange extends CommonDocumentChange {

	private final String annotationType;

	private final String modification;

	public WidgetChange(String fieldName, String annotationType, String modification) {
		// The field name is the description; type and modification are kept apart and are not part
		// of toString.
		super("widget", fieldName); //$NON-NLS-1$
		this.annotationType = annotationType;
		this.modification = modification;
	}

	/**
	 * One of the {@link FormChangeType} types of the field the widget belongs to.
	 */
	public String getAnnotationType() {
		return annotationType;
	}

	/**
	 * "added", "removed" or "modified".
	 */
	public String getModification() {
		return modification;
	}
}
