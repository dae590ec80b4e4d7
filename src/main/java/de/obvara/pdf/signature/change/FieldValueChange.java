package de.obvara.pdf.signature.change;

/**
 * The value of a form field changed.
 */
public class FieldValueChange extends CommonDocumentChange {

	private final String fieldName;

	private final String fieldType;

	public FieldValueChange(String fieldName, String fieldType) {
		// The field name is the description, so toString gives "field: " and the name.
		super("field", fieldName); //$NON-NLS-1$
		this.fieldName = fieldName;
		this.fieldType = fieldType;
	}

	/**
	 * The qualified name of the field.
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * One of the {@link FormChangeType} types.
	 */
	public String getFieldType() {
		return fieldType;
	}
}
