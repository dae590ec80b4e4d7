/*
 * Lists four signature usages as EnumItem constants, each with a CertificateUsage name as id and a
 * display label looked up in the package messages under "EnumSignatureCertificateUsageFilter."
 * plus that id; createFilter turns a chosen item into a CertificateUsageFilter for the same name.
 */
package de.obvara.security.certificate.filter;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * The certificate usages a signing certificate may be selected by; the ids are the names
 * {@link CertificateUsageFilter#createFromName(String)} takes.
 */
public class EnumSignatureCertificateUsageFilter extends EnumItem {

	public static final EnumMeta<EnumSignatureCertificateUsageFilter> META = getMeta(
			EnumSignatureCertificateUsageFilter.class);

	public static final EnumSignatureCertificateUsageFilter SIGNATURE = new EnumSignatureCertificateUsageFilter(
			CertificateUsage.NAME_SIGNATURE);

	public static final EnumSignatureCertificateUsageFilter SIGNATURE_WITH_NONREPUDIATION = new EnumSignatureCertificateUsageFilter(
			CertificateUsage.NAME_SIGNATURE_WITH_NONREPUDIATION);

	public static final EnumSignatureCertificateUsageFilter SIGNATURE_WITHOUT_NONREPUDIATION = new EnumSignatureCertificateUsageFilter(
			CertificateUsage.NAME_SIGNATURE_WITHOUT_NONREPUDIATION);

	public static final EnumSignatureCertificateUsageFilter QUALIFIED_SIGNATURE = new EnumSignatureCertificateUsageFilter(
			CertificateUsage.NAME_QUALIFIED_SIGNATURE);

	static {
		// Runs after all four constants are created, marking the plain signature usage as the
		// default item.
		SIGNATURE.setDefault();
	}

	protected EnumSignatureCertificateUsageFilter(String id) {
		super(id, PACKAGE.Messages.getMessage("EnumSignatureCertificateUsageFilter." + id)); //$NON-NLS-1$
	}

	public CertificateUsageFilter createFilter() {
		// The id is the usage name, so an item and its filter always agree on the name.
		return CertificateUsageFilter.createFromName(getId());
	}
}
