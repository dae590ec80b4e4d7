/*
 * Builds an XML-DSig issuer-and-serial pair, either from a certificate or from a name and number
 * given directly. Both values are captured at construction, and each getResult call fills a new
 * DTO from them.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.certificate.IX509Certificate;

import java.math.BigInteger;

import org.w3._2000._09.xmldsig.X509IssuerSerialType;

class X509IssuerSerialBuilder extends AbstractBuilder<X509IssuerSerialType> {

	private final String issuerName;

	private final BigInteger serialNumber;

	public X509IssuerSerialBuilder(VerificationReportBuilderContext context,
			IX509Certificate certificate) {
		super(context);
		// The issuer is the principal's string form, used as is without any further normalisation.
		this.issuerName = certificate.getIssuerX500Principal().toString();
		this.serialNumber = certificate.getSerialNumber();
	}

	public X509IssuerSerialBuilder(VerificationReportBuilderContext context,
			String issuerName, BigInteger serialNumber) {
		super(context);
		// These values are stored unchecked, so null values pass straight into the DTO.
		this.issuerName = issuerName;
		this.serialNumber = serialNumber;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.stage.report.signature.oasis.builder.AbstractBuilder#getResult()
	 */
	@Override
	public X509IssuerSerialType getResult() throws BuilderException {
		X509IssuerSerialType dto = XmlDSigOF.createX509IssuerSerialType();
		dto.setX509IssuerName(issuerName);
		dto.setX509SerialNumber(serialNumber);
		return dto;
	}

}
