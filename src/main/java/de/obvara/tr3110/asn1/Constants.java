package de.obvara.tr3110.asn1;

/**
 * Names of the data groups and special functions of the German eID card (TR-03110), used as
 * labels of CHAT permissions.
 */
public class Constants {

	/** Code and label of the data groups and special functions */
	public static final String[][] DataGroupsDesc = new String[][] { { "DG01", "Document type" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "DG02", "Issuing state" }, { "DG03", "Date of expiry" }, { "DG04", "Given names" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			{ "DG05", "Family names" }, { "DG06", "Religious/artistic name" }, { "DG07", "Academic title" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			{ "DG08", "Date of birth" }, { "DG09", "Place of birth" }, { "DG10", "Nationality" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			{ "DG11", "Sex" }, { "DG12", "Optional data" }, { "DG13", "Birth name" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			{ "DG14", "Written signature" }, { "DG15", "Date of issuance" }, { "DG16", "RFU" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			{ "DG17", "Place of residence" }, { "DG18", "Community ID" }, { "DG19", "Residence permit I" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			{ "DG20", "Residence permit II" }, { "DG21", "Optional data" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			{ "SF_AGE_VERIFICATION", "Age verification" }, { "SF_COMMUNITY_ID", "Community ID verification" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			{ "SF_RESTRICTED_IDENTIFICATION", "Restricted identification" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "SF_PRIVILEGED_TERMINAL", "Privileged terminal" }, { "SF_CAN_ALLOWED", "CAN allowed" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			{ "SF_PIN_MANAGEMENT", "PIN management" }, { "SF_INSTALL_C", "Install certificate" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			{ "SF_INSTALL_QC", "Install qualified certificate" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "SF_GENERATE_ES", "Generate electronic signature" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "SF_GENERATE_QES", "Generate qualified electronic signature" } }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Holds only static tables, so it is never instantiated. Each row of DataGroupsDesc is { code,
	 * label }. DG01 to DG21 come first and in order, so a data group's row index is its number
	 * minus one (DG08 is row 7, DG21 row 20). The special functions follow from row 21. DG12 and
	 * DG21 share the label Optional data, so a label alone does not identify a row.
	 */
	private Constants() {
	}
}
