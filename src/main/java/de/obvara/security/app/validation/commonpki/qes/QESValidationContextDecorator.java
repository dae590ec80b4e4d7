/*
 * When the profile argument is QES_Auto, wraps a validation context in a proxy whose certificate,
 * signature entry, timestamp and OCSP hooks each pick a QES profile for the object at hand and
 * delegate to a context decorated for that profile. A German issuer with a date before
 * SigGDates.END_OF_SIGG selects QES_SigG, and every other case selects QES_Basic. Per-profile
 * contexts come from the decorator registry and are cached as attributes on the base context when
 * it supports attributes.
 */
package de.obvara.security.app.validation.commonpki.qes;

import de.obvara.security.app.validation.CommonValidationContextDecorator;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.IValidationContextDecorator;
import de.obvara.security.app.validation.ValidationContextDecoratorRegistry;
import de.obvara.security.app.validation.commonpki.ValidationContextProxy;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.info.X500PrincipalInfo;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.commonpki.SigGDates;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.function.Supplier;

import org.bouncycastle.asn1.ASN1GeneralizedTime;

public class QESValidationContextDecorator extends
		CommonValidationContextDecorator {

	private static final ILogger Log = PACKAGE.Log;

	protected IValidationContext basicDecorate(IValidationContext context,
			IArgs args) {
		// The profile is resolved on each call to a hook, not once at decoration time, so one
		// proxy can serve objects from different profiles.
		ValidationContextProxy validationContext = new ValidationContextProxy(
				context);
		validationContext
				.setCertificateValidator((certificate, parameters) -> {
					String profile = getProfile(certificate);
					IValidationContext profileContext = getProfileContext(
							profile, args, context);
					return profileContext.getCertificateValidator()
							.validate(certificate, parameters);
				});
		validationContext
				.setSignatureEntryValidator((signatureEntry, digest, parameters) -> {
					String profile = getProfile(signatureEntry);
					IValidationContext profileContext = getProfileContext(
							profile, args, context);
					return profileContext.getSignatureEntryValidator()
							.validate(signatureEntry, digest, parameters);
				});
		validationContext
				.setTimestampValidator((timestamp, digest, parameters) -> {
					String profile = getProfile(timestamp);
					IValidationContext profileContext = getProfileContext(
							profile, args, context);
					return profileContext.getTimestampValidator().validate(
							timestamp, digest, parameters);
				});
		validationContext
				.setOCSPService((certificate, path, parameters) -> {
					// The OCSP hook derives the profile from the certificate being checked, using
					// its issuer country and generation date.
					String profile = getProfile(certificate);
					IValidationContext profileContext = getProfileContext(
							profile, args, context);
					return profileContext.getOCSPService().validateCertificate(
							certificate, path, parameters);
				});
		return validationContext;
	}

	@Override
	public IValidationContext decorate(IValidationContext context, IArgs args) {
		// Any other profile returns the context unchanged.
		if (CommonPKIProfile.get(args) == CommonPKIProfile.QES_Auto) {
			return basicDecorate(context, args);
		}
		return context;
	}

	protected Date getGenerationDate(IX509Certificate certificate) {
		try {
			// The generation date comes from a certificate extension. If the extension yields no
			// time, or reading it throws IOException or ParseException (which is logged), the
			// certificate's notBefore is used.
			ASN1GeneralizedTime generalizedTime = ASN1GeneralizedTime
					.getInstance(CertificateTools.getExtensionValue(
							certificate, "1.3.36.8.3.1"));
			if (generalizedTime != null) {
				return generalizedTime.getDate();
			}
		} catch (IOException | ParseException e) {
			Log.warn(e.getMessage(), e);
		}
		return certificate.getNotBefore();
	}

	protected String getIssuerCountry(IX509Certificate certificate) {
		return new X500PrincipalInfo(certificate.getIssuerX500Principal())
				.getCountry();
	}

	protected String getProfile(ISignatureEntry signatureEntry) {
		IX509PublicKeyCertificate certificate = null;
		try {
			// A failure to read the signer certificate is ignored and treated like a missing
			// certificate, which gives QES_Basic.
			certificate = signatureEntry.getSignerCertificate();
		} catch (IOException | CertificateException e) {

		}
		if (certificate == null) {
			return CommonPKIProfile.QES_Basic.getId();
		}
		// The date is supplied lazily because it is only needed for German issuers. A missing
		// creation time is replaced by the current date.
		return getProfile(getIssuerCountry(certificate), () -> {
			Date generationTime = signatureEntry.getCreationTime();
			if (generationTime == null) {
				generationTime = new Date();
			}
			return generationTime;
		});
	}

	protected String getProfile(ITimestamp timestamp) {
		String profile = CommonPKIProfile.QES_Basic.getId();
		ISignatureContainer signatureContainer = timestamp
				.getSignatureContainer();
		if (signatureContainer != null) {
			// Only the first entry decides the profile; a missing container or an empty one keeps
			// QES_Basic.
			Iterator<ISignatureEntry> iterator = (Iterator<ISignatureEntry>) signatureContainer
					.getEntries().iterator();
			if (iterator.hasNext()) {
				profile = getProfile(iterator.next());
			}
		}
		return profile;
	}

	protected String getProfile(IX509Certificate certificate) {
		return getProfile(getIssuerCountry(certificate),
				() -> getGenerationDate(certificate));
	}

	protected String getProfile(String issuerCountry, Supplier<Date> lazyDate) {
		// A null country never matches. Issuer "DE" with a date before END_OF_SIGG gives QES_SigG;
		// "DE" on or after that date gives QES_Basic; "AT" gives QES_Basic without evaluating the
		// date.
		if ("de".equalsIgnoreCase(issuerCountry)) {
			Date generationDate = lazyDate.get();
			// before is strict, so a date exactly equal to END_OF_SIGG selects QES_Basic.
			if (generationDate.before(SigGDates.END_OF_SIGG)) {
				return CommonPKIProfile.QES_SigG.getId();
			}
		}
		return CommonPKIProfile.QES_Basic.getId();
	}

	protected IValidationContext getProfileContext(String profile,
			IArgs contextArgs, IValidationContext baseContext) {
		IValidationContext context = null;
		final String attribute = "PROFILE_" + profile;
		if (baseContext instanceof IAttributeSupport) {
			IAttributeSupport as = (IAttributeSupport) baseContext;
			context = (IValidationContext) as.getAttribute(attribute);
		}
		if (context == null) {
			IValidationContextDecorator decorator = ValidationContextDecoratorRegistry
					.get().lookupDecorator(profile);
			// The arguments are copied so the caller's args stay unchanged while the copy carries
			// qualificationProfile for the profile decorator.
			IArgs args = contextArgs.copy();
			args.put("qualificationProfile", profile);
			context = decorator.decorate(baseContext, args);
			// Without IAttributeSupport nothing is cached, so every hook call decorates a new
			// profile context.
			if (baseContext instanceof IAttributeSupport) {
				IAttributeSupport as = (IAttributeSupport) baseContext;
				as.setAttribute(attribute, context);
			}

		}
		return context;
	}

}
