package com.rentatix.security.method.ers.validation;

/**
 * Names shared with the validation of evidence record containers (RFC 4998).
 */
public class EvidenceRecordContainerValidator {

	/**
	 * State attribute of an evidence record: the list of locators of the data objects the record
	 * covers.
	 */
	public static final String ATTR_DATAOBJECTLOCATORS = EvidenceRecordContainerValidator.class.getName()
			+ ".dataObjectLocators"; //$NON-NLS-1$

	/**
	 * Holds only constants; the attribute name is qualified by the class name to keep it apart
	 * from other attributes.
	 */
	private EvidenceRecordContainerValidator() {
	}
}
