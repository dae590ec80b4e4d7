/*
 * Reviews certificates against the QES_SigG profile on top of the common QES certificate reviewer.
 * End-entity and issuer certificates get QC-compliance and OCSP checks when their chain is
 * healthy. Signing, timestamp and attribute certificates also have their qualification data copied
 * into the shared QCInfo of the VSQCState and their validity capped at ten years; signing and
 * timestamp certificates also get a key-usage check. Findings go into the passed state, while OCSP
 * results are first graded in a separate state that is attached to the request and then merged.
 */
package de.obvara.security.app.validation.commonpki.qes.sigg;

import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.app.validation.commonpki.qes.ExtensionProfileSet;
import de.obvara.security.app.validation.commonpki.qes.IExtensionProfileSet;
import de.obvara.security.app.validation.commonpki.qes.QESCertificateReviewer;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.DefaultValidationState;
import de.obvara.security.standard.validation.QCInfo;
import de.obvara.security.standard.validation.QCTools;
import de.obvara.security.standard.validation.VSQCState;
import de.obvara.security.standard.validation.ValidationAspect;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.ValidationState;
import de.obvara.security.standard.validation.commonpki.SigGDates;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;

public class QESSigGCertificateReviewer extends QESCertificateReviewer {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final String KEY_USAGE = "2.5.29.15";

	/**
	 * Certificates whose generation date (or notBefore, when none is known) is on or after this
	 * instant must carry an ETSI QC compliance statement. GregorianCalendar counts months from
	 * zero, so the month argument is one less than the calendar month.
	 */
	public static final Date DATE_ETSIQC_REQUIRED = (new GregorianCalendar(2005,
			6, 1)).getTime();

	private static final ILogger Log = PACKAGE.Log;

	public QESSigGCertificateReviewer() {
		super();
	}

	public QESSigGCertificateReviewer(final int severity) {
		super(severity);
	}

	@Override
	protected void eeBasicProcess(final IVSCertificate vsCertificate,
			final IValidationParameters parameters, final VSQCState state,
			final boolean chainHealthy) {
		// QC compliance and revocation checks run only on a healthy chain; the base end-entity
		// processing runs afterwards either way.
		if (chainHealthy) {
			validateQCCompliance(vsCertificate.getX509Certificate(), parameters,
					state);
			validateRevocationData(vsCertificate, parameters, state);
		}
		super.eeBasicProcess(vsCertificate, parameters, state, chainHealthy);
	}

	@Override
	protected IExtensionProfileSet eeCreateExtensionProfileSet(
			final IX509Certificate certificate, final IValidationParameters param) {
		// Public-key certificates get the SigG extension profile for the requested key purpose;
		// anything else, such as an attribute certificate, falls back to the default set.
		if (certificate instanceof IX509PublicKeyCertificate) {
			return ExtensionProfileSet
					.createCommonPKISigGPublicKeyCertificate(param
							.getKeyPurpose());
		}
		return ExtensionProfileSet.createDefault();
	}

	@Override
	protected void eeValidateAttributeCertificate(
			final IX509AttributeCertificate xAC, final IValidationParameters params,
			final VSQCState state) {
		super.eeValidateAttributeCertificate(xAC, params, state);
		fillQCInfo(xAC, state);
		// Attribute certificates get the SigG data and the validity cap but no key-usage check.
		validateValidityPeriod(xAC, state);
	}

	@Override
	protected void eeValidateSign(final IX509PublicKeyCertificate certificate,
			final IValidationParameters parameters, final VSQCState state) {
		super.eeValidateSign(certificate, parameters, state);
		fillQCInfo(certificate, state);
		validateValidityPeriod(certificate, state);
		validateKeyUsage(certificate, true, state);
	}

	@Override
	protected void eeValidateTimestamp(final IX509PublicKeyCertificate certificate,
			final IValidationParameters parameters, final VSQCState state) {
		super.eeValidateTimestamp(certificate, parameters, state);
		fillQCInfo(certificate, state);
		validateValidityPeriod(certificate, state);
		// For timestamp certificates a missing key-usage extension is accepted, but one that is
		// present must pass the same bit rules as for signing, where it is required.
		validateKeyUsage(certificate, false, state);
	}

	/**
	 * Copies SigG qualification data into the QCInfo held by state, which must be a QCInfo for the
	 * cast. The generation date is overwritten on every call, while liability and ICCSN are set
	 * only when their extension is present. Monetary limits are compared with what earlier calls
	 * stored, so all certificates reviewed into one state must agree on currency and amount. A
	 * read failure invalidates the state, but the remaining extensions are still read.
	 */
	protected void fillQCInfo(final IX509Certificate certificate, final VSQCState state) {
		final QCInfo qcInfo = (QCInfo) state.getQcInfo();

		qcInfo.setGenerationDate(getDateOfCertGen(certificate, state));

		try {
			final ASN1Boolean liabilityLimited = ASN1Boolean.getInstance(CertificateTools
					.getExtensionValue(certificate,
							"0.2.262.1.10.12.0"));
			if (liabilityLimited != null) {
				qcInfo.setLiabilityLimited(liabilityLimited.isTrue());
			}
		}
		catch (final IOException e) {
			state.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					"0.2.262.1.10.12.0"));
		}

		try {
			final ASN1OctetString serial = ASN1OctetString.getInstance(CertificateTools
					.getExtensionValue(certificate, "1.3.36.8.3.6"));
			if (serial != null) {
				qcInfo.setICCSN(serial.getOctets());
			}
		}
		catch (final IOException e) {
			state.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					"1.3.36.8.3.6"));
		}

		try {
			final ASN1Primitive limits = CertificateTools.getExtensionValue(certificate,
					"1.3.36.8.3.4");
			if (limits != null) {
				// The limit is read by position as printable currency code, integer value and
				// integer exponent.
				final ASN1Sequence seq = DERSequence.getInstance(limits);
				final DERPrintableString currency = DERPrintableString
						.getInstance(seq.getObjectAt(0));
				final ASN1Integer value = ASN1Integer.getInstance(seq.getObjectAt(1));
				final ASN1Integer multiplier = ASN1Integer.getInstance(seq
						.getObjectAt(2));

				// Example: currency EUR, value 5, exponent 3 gives amount 5 * 10^3 = 5000; the
				// double from Math.pow is truncated to int.
				final String code = currency.getString();
				// amount = value * 10^exponent
				final int amount = (int) (value.getValue().intValue() * Math
						.pow(10, multiplier.getValue().intValue()));

				// A null currency or a value of -1 means no earlier certificate set a limit, so
				// the first one found is stored; a later different one invalidates the state, with
				// the same message for either mismatch.
				if (qcInfo.getLimitCurrency() == null) {
					qcInfo.setLimitCurrency(code);
				}
				else if (!qcInfo.getLimitCurrency().equals(code)) {
					state
							.invalidate(Msg
									.getString("QESSigGCertificateReviewer.InconsistentMonetaryLimit"));
				}
				if (qcInfo.getLimitValue() == -1) {
					qcInfo.setLimitValue(amount);
				}
				else if (qcInfo.getLimitValue() != amount) {
					state
							.invalidate(Msg
									.getString("QESSigGCertificateReviewer.InconsistentMonetaryLimit"));
				}
			}
		}
		catch (final IOException e) {
			state.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					"1.3.36.8.3.4"));
		}
	}

	@Override
	protected CommonPKIProfile getValidityPolicy() {
		return CommonPKIProfile.QES_SigG;
	}

	/**
	 * Issuer certificates get only these two checks here; nothing further is delegated to the base
	 * issuer processing.
	 */
	@Override
	protected void issuerBasicProcess(final IVSCertificate vsCertificate,
			final IValidationParameters parameters, final VSQCState state,
			final boolean chainHealthy) {
		if (chainHealthy) {
			validateQCCompliance(vsCertificate.getX509Certificate(), parameters,
					state);
			validateRevocationData(vsCertificate, parameters, state);
		}
	}

	@Override
	protected IExtensionProfileSet issuerCreateExtensionProfileSet(
			final IX509Certificate certificate, final IValidationParameters param) {
		// Issuers always use the SigG public-key profile, unlike end entities, where
		// non-public-key certificates fall back to the default.
		return ExtensionProfileSet.createCommonPKISigGPublicKeyCertificate(param
				.getKeyPurpose());
	}

	/**
	 * Checks key-usage bits in the int from DERBitString.intValue, where 0x80 is digitalSignature
	 * and 0x40 nonRepudiation. A missing extension fails only when required is true; a read error
	 * always invalidates and ends the check.
	 */
	protected void validateKeyUsage(final IX509PublicKeyCertificate certificate,
			final boolean required, final VSQCState state) {
		DERBitString bitstring = null;
		try {
			final ASN1Primitive value = CertificateTools.getExtensionValue(certificate,
					KEY_USAGE);
			if (value == null) {
				if (required) {
					state.invalidate(CommonValidationMessages
							.ERROR_MISSING_EXTENSION(KEY_USAGE));
				}
				return;
			}
			bitstring = DERBitString.getInstance(value);
		}
		catch (final IOException e) {
			state.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e, KEY_USAGE));
			return;
		}
		int usage = bitstring.intValue();

		// nonRepudiation must be set
		if ((usage & 0x40) == 0) {
			state.invalidate(Msg.getString("QESSigGCertificateReviewer.InvalidKeyUsage"));
		}
		// no bits besides digitalSignature and nonRepudiation allowed
		usage = usage | 0x40 | 0x80;
		// Forcing both allowed bits on leaves exactly 0xc0 only if nothing else was set. Example:
		// 0x40 becomes 0xc0 and passes; 0x60 (nonRepudiation plus keyEncipherment) becomes 0xe0
		// and fails.
		if (usage != 0xc0) {
			state.invalidate(Msg.getString("QESSigGCertificateReviewer.InvalidKeyUsage"));
		}
	}

	/**
	 * Grades an OCSP response in a fresh state carrying this reviewer's severity. An invalid
	 * request is skipped entirely. A positive statement only calls increaseState(0); without one,
	 * each finding adds an error and increaseState(2): a response produced before
	 * SigGDates.END_OF_SIGG, and an archive cutoff after the certificate's notAfter.
	 */
	protected void validateOCSPRequest(final IX509Certificate certificate,
			final IVSOCSPRequest ocspRequest, final VSQCState state) {
		if (!ocspRequest.isValid()) {
			return;
		}
		final DefaultValidationState stateSigG = new DefaultValidationState();
		stateSigG.setSeverity(this.getSeverity());
		if (ocspRequest.hasPositiveStatement()) {
			stateSigG.increaseState(0);
		}
		else {
			if (ocspRequest.getResponse().getProducedAt().before(SigGDates.END_OF_SIGG)) {
				if (Log.isLoggable(Level.TRACE)) {
					Log.trace("Positive statement missing.");
				}
				stateSigG
						.addMessage(ValidationMessage
								.createError(Msg
										.getString("QESSigGOCSPService.NoPositiveStatement")));
				stateSigG.increaseState(2);
			}

			final Date notAfter = certificate.getNotAfter();
			if (ocspRequest.getArchiveCutoff().after(notAfter)) {
				if (Log.isLoggable(Level.TRACE)) {
					Log.trace("Archive cutoff.");
				}
				stateSigG.addMessage(ValidationMessage.createError(Msg
						.getString("QESSigGOCSPService.NoReliableInformation")));
				stateSigG.increaseState(2);
			}
		}
		((ValidationState) ocspRequest).addAspect(ValidationAspect.with("SigG",
				stateSigG));

		// Merging after attaching means the same graded state is both recorded on the request as
		// the SigG aspect and counted in the certificate's state.
		state.increaseState(stateSigG);
	}

	/**
	 * Timestamping keys are exempt. The generation date, or notBefore when it is unknown, decides
	 * whether the ETSI QC compliance statement is mandatory. An accredited policy only adds an
	 * info message, though a read error there still invalidates.
	 */
	protected void validateQCCompliance(final IX509Certificate certificate,
			final IValidationParameters parameters, final VSQCState state) {

		if (parameters.getKeyPurpose() == EnumKeyPurpose.TIMESTAMPING) {
			return;
		}

		Date qcDate = getDateOfCertGen(certificate, state);
		if (qcDate == null) {
			qcDate = certificate.getNotBefore();
		}

		// Not before the threshold means on or after it, so a certificate generated exactly at
		// DATE_ETSIQC_REQUIRED must be compliant.
		if (!qcDate.before(DATE_ETSIQC_REQUIRED)) {
			try {
				if (!QCTools.hasETSIQCComplianceStatement(certificate)) {
					state
							.invalidate(ValidationMessage
									.createError(Msg
											.getString("QESSigGCertificateReviewer.WarningNotQCCompliant")));
				}
			}
			catch (final IOException e) {
				state.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
						"1.3.6.1.5.5.7.1.3"));
			}
		}

		try {
			if (QCTools.hasISISMTTAccreditedAccreditedPolicy(certificate)) {
				state
						.addMessage(ValidationMessage
								.createInfo(Msg
										.getString("QESSigGCertificateReviewer.InfoAccredited")));
			}
		}
		catch (final IOException e) {
			state.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					"2.5.29.32"));
		}
	}

	/**
	 * Only the successful OCSP request is examined; with no OCSP state or no successful request,
	 * no SigG revocation finding is made here.
	 */
	protected void validateRevocationData(final IVSCertificate vsCertificate,
			final IValidationParameters param, final VSQCState state) {
		final IVSOCSP ocspStatus = vsCertificate.getOCSPState();
		final IVSOCSPRequest successfulResponse = ocspStatus == null ? null
				: (IVSOCSPRequest) ocspStatus.getSuccessfulRequestState();
		if (successfulResponse != null) {
			validateOCSPRequest(vsCertificate.getX509Certificate(),
					successfulResponse, state);
		}
	}

	/**
	 * Caps validity at ten years: notBefore plus ten calendar years must not be earlier than
	 * notAfter. A certificate valid for exactly ten years passes, and one valid a day longer
	 * fails. A missing bound invalidates with its own message.
	 */
	protected void validateValidityPeriod(final IX509Certificate certificate,
			final VSQCState state) {
		final Date notBefore = certificate.getNotBefore();
		final Date notAfter = certificate.getNotAfter();
		if ((notBefore != null) && (notAfter != null)) {
			final Calendar cNotBefore = Calendar.getInstance();
			cNotBefore.setTime(notBefore);
			final Calendar cNotAfter = Calendar.getInstance();
			cNotAfter.setTime(notAfter);
			cNotBefore.add(Calendar.YEAR, 10);
			if (cNotBefore.before(cNotAfter)) {
				state.invalidate(Msg
						.getString("QESSigGCertificateReviewer.ValidityPeriodTooLong"));
			}
		}
		else {
			state.invalidate(Msg
					.getString("QESSigGCertificateReviewer.ValidityPeriodUndefined"));
		}
	}
}
