/*
 * Performs the reverse of DBCertificateToX509CertificateConverter: it reads the database record
 * stored on an X509 certificate as an attribute, without querying the database.
 */
package com.rentatix.security.certstore.storage.db;

import de.obvara.model.common.security.Certificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;

public class X509CertificateToDBCertificateConverter implements IConverter<IX509Certificate, Certificate> {


	/**
	 * Set by DBCertificateToX509CertificateConverter when it parses a record.
	 */
	public static final Attribute ATTR_DBCERTIFICATE = new Attribute("DBCertificate"); //$NON-NLS-1$

	@Override
	public Certificate convert(IX509Certificate source) throws ConversionException {
		// Returns null for a certificate that was never linked to a record by that converter.
		return (Certificate) source.getAttribute(ATTR_DBCERTIFICATE);
	}

	public Class<IX509Certificate> getSourceType() {
		return IX509Certificate.class;
	}

	public Class<Certificate> getTargetType() {
		return Certificate.class;
	}

}
