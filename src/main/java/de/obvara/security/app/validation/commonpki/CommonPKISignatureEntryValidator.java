/*
 * Validates one signature entry. basicValidate first gathers extended validation data (CRLs, OCSP
 * responses and certificates) from the caller's parameters, from an adapter on the entry and from
 * the entry's attributes, and puts the merged data into a copy of the parameters. Then, depending
 * on two flags, it validates the signature time-stamp tokens against the signature bytes, and
 * validates the signer and attribute certificates. Both use the validators of the current
 * ValidationContext. Certificate checks build a composite certificate provider and compare the
 * signer certificate with the digest claimed in the signing-certificate attribute. All results are
 * written into the VSSignatureEntry passed in, not returned.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ExtendedSignatureEntryValidator;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.attribute.IAttributeCertificatesAttribute;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.security.signature.attribute.ICertificateValuesAttribute;
import de.obvara.security.signature.attribute.IRevocationValuesAttribute;
import de.obvara.security.signature.attribute.ISignatureTimestampAttribute;
import de.obvara.security.signature.attribute.ISignerAttributesAttribute;
import de.obvara.security.signature.attribute.ISignerAttributesV2Attribute;
import de.obvara.security.signature.attribute.ISigningCertificate;
import de.obvara.security.signature.attribute.ISigningCertificateAttribute;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.ExtendedValidationData;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.standard.validation.VSTimestamp;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.ValidationState;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IExtendedValidationDataSupport;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * This is the "basic" implementation of a signature validator that is based on the
 * PKI standards. It supports timestamp and certificate validation based on the
 * validators available from the {@link ValidationContext}.
 */
public class CommonPKISignatureEntryValidator extends ExtendedSignatureEntryValidator {

    private static final IMessageBundle Msg = de.obvara.security.app.validation.commonpki.PACKAGE.Messages;

    /**
     * Used to log decoding failures of optional attributes, which are then treated as absent.
     */
    private static ILogger Log = de.obvara.security.app.validation.commonpki.PACKAGE.Log;

    /**
     * @param entry
     * @return attribute certificates
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    protected static List<IX509AttributeCertificate> getAttributeCertificates(
            ISignatureEntry entry) throws IOException {
        // Only signed attributes are consulted, in a fixed order: v2 signer attributes, then v1
        // signer attributes, then the attribute-certificates attribute. The first one present
        // wins, and the others are ignored even if they are also present.
        IAttributeMap signedAttributes = entry.getSignedAttributes();
        // signer-attributes-v2
        ISignerAttributesV2Attribute signerAttributesV2 = (ISignerAttributesV2Attribute) signedAttributes
                .get("0.4.0.19122.1.1");
        if (signerAttributesV2 != null) {
            // Arrays.asList gives a fixed-size list backed by the returned array, so callers must
            // not add or remove elements.
            return Arrays.asList(signerAttributesV2
                    .getCertifiedAttributes());
        }
        // signer-attributes
        ISignerAttributesAttribute signerAttributes = (ISignerAttributesAttribute) signedAttributes
                .get("1.2.840.113549.1.9.16.2.18");
        if (signerAttributes != null) {
            return Arrays.asList(signerAttributes.getCertifiedAttributes());
        } else {
            // attribute certificate
            IAttributeCertificatesAttribute attributeCertificatesAttribute = (IAttributeCertificatesAttribute) signedAttributes
                    .get("2.5.4.58");
            if (attributeCertificatesAttribute != null) {
                return Arrays.asList(attributeCertificatesAttribute
                        .getAttributeCertificates());
            }
        }
        // With no source present, validateAttributeCertificates later returns an empty list
        // without calling any validator.
        return Collections.emptyList();
    }

    /**
     * Extract the extended validation data from the signature and other available
     * information.
     * <p>
     * This implementation will read the data from three different sources:
     * <ul>
     * <li>It will read available data from the passed {@link IValidationParameters}
     * (see {@link IValidationParameters#getExtendedValidationData()}
     * <li>It will try to read {@link IExtendedValidationDataSupport}'s interface from
     * the signature entry and use information from it if available (see
     * {@link #getExtendedValidationDataFromEntry(ISignatureEntry)}
     * <li>It will try to use the signature's attributes - i.e. options from best
     * practise (see
     * {@link #getExtendedValidationDataFromAttributes(ISignatureEntry)}. This does
     * not mean that it is until now included in the extended validation data.
     * </ul>
     * This method merges the data and provides an instance that representes this
     * collection of data. If no source for extended data is available,
     * <code>null</code> is returned.
     * <p>
     * <strong>Do not rely on exact results of this method - these rules might change
     * over time</strong>
     * 
     * @param entry
     *            ISignatureEntry that is the source for extended data
     * @param parameters
     *            IValidationParameters that comes with data
     * @return IExtendedValidationData that is be the result of all available data or
     *         null
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    protected static IExtendedValidationData getExtendedValidationData(
            ISignatureEntry entry, IValidationParameters parameters) throws IOException {
        // Sources are merged in this order, and a null source is skipped.
        // getExtendedValidationDataFromAttributes returns a new object each time, so at least one
        // element always reaches the merge.
        IExtendedValidationData data1 = parameters.getExtendedValidationData();
        IExtendedValidationData data2 = getExtendedValidationDataFromEntry(entry);
        IExtendedValidationData data3 = getExtendedValidationDataFromAttributes(entry);
        return mergeValidationData(data1, data2, data3);
    }

    /**
     * Extract the extended validation data from the signature's attributes specific
     * information.
     * <p>
     * 
     * @param entry
     * @return IExtendedValidationData
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    protected static IExtendedValidationData getExtendedValidationDataFromAttributes(
            ISignatureEntry entry) throws IOException {
        // Each attribute lookup is guarded on its own, so one undecodable attribute is logged and
        // treated as missing while the others are still read. A corrupt attribute therefore yields
        // empty arrays rather than a failed validation.
        IAttributeMap unsignedAttributes = entry.getUnsignedAttributes();
        IAttributeMap signedAttributes = entry.getSignedAttributes();

        ICertificateValuesAttribute crtsAttribute = null;
        try {
            // The catch of Exception also covers a ClassCastException if the map holds an object
            // of a different type under this key.
            crtsAttribute = (ICertificateValuesAttribute) unsignedAttributes
                    .get("1.2.840.113549.1.9.16.2.23");
        } catch (Exception e) {
            Log.log(Level.WARN,
                    "Error decoding certificate-values attribute: " + e.getMessage(),
                    new Object[] { e });
        }
        IX509PublicKeyCertificate[] certs;
        if (crtsAttribute != null) {
            certs = crtsAttribute.getCertificateValues();
        } else {
            certs = new IX509PublicKeyCertificate[] {};
        }

        IRevocationValuesAttribute revAttribute = null;
        try {
            revAttribute = (IRevocationValuesAttribute) unsignedAttributes
                    .get("1.2.840.113549.1.9.16.2.24");
        } catch (Exception e) {
            Log.log(Level.WARN,
                    "Error decoding revocation-values attribute: " + e.getMessage(),
                    new Object[] { e });
        }
        // The signed attribute is tried only when the unsigned revocation-values attribute is
        // absent or failed to decode. When both are present, the unsigned one is used.
        if (revAttribute == null) {
            try {
                revAttribute = (IRevocationValuesAttribute) signedAttributes
                        .get("1.2.840.113583.1.1.8");
            } catch (Exception e) {
                Log.log(Level.WARN,
                        "Error decoding adbe-revocationInfoArchival attribute: "
                                + e.getMessage(), new Object[] { e });
            }
        }
        IX509CRL[] crls;
        IOCSPResponse[] ocsps;
        // Without any revocation attribute, empty arrays are used instead of null, so consumers of
        // the ExtendedValidationData can iterate without null checks.
        if (revAttribute == null) {
            crls = new IX509CRL[] {};
            ocsps = new IOCSPResponse[] {};
        } else {
            crls = revAttribute.getCRLs();
            ocsps = revAttribute.getOCSPs();
        }
        IExtendedValidationData result = new ExtendedValidationData(crls, ocsps, certs);
        return result;
    }

    /**
     * Return extended validation data from signature entry if available.
     * 
     * @param entry
     * @return IExtendedValidationData
     * @throws IOException
     */
    protected static IExtendedValidationData getExtendedValidationDataFromEntry(
            ISignatureEntry entry) throws IOException {
        // Passing null as the default makes getAdapter yield null when the entry offers no such
        // support. The null then propagates and is dropped by mergeValidationData.
        IExtendedValidationDataSupport support = (IExtendedValidationDataSupport) AdapterTools
                .getAdapter(entry, IExtendedValidationDataSupport.class, null);
        if (support == null) {
            return null;
        } else {
            return support.getExtendedValidationData();
        }
    }

    /**
     * Merge the criteria and return new {@link IExtendedValidationData} instance.
     * <p>
     *
     * @param datas
     * @return IExtendedValidationData
     */
    protected static IExtendedValidationData mergeValidationData(
            IExtendedValidationData... datas) {
        // Collects only non-null inputs. For example, (null, X, Y) gives a composite of X and Y;
        // (null, null, Y) returns Y itself without a wrapper; all nulls give null.
        CompositeValidationData data = new CompositeValidationData();
        for (IExtendedValidationData validationData : datas) {
            if (validationData != null) {
                data.addElement(validationData);
            }
        }
        List<IExtendedValidationData> elements = data.getElements();
        if (elements.isEmpty()) {
            return null;
        } else if (elements.size() == 1) {
            return elements.get(0);
        }
        return data;
    }

    /**
     * Both flags default to true and are read on every basicValidate call, so changing them
     * affects later validations only.
     */
    private boolean validateTimestamps = true;

    private boolean validateCertificates = true;

    /**
     * Create a new CommonPKISignatureEntryValidator.
     * <p>
     * 
     */
    public CommonPKISignatureEntryValidator(IArgs args) {
        super(args);
    }

    /**
     * If reading the extended data fails, the certificate state is marked invalid and both
     * timestamp and certificate checks are skipped. Timestamps are validated before certificates,
     * and both receive the same parameters.
     */
    @Override
    protected void basicValidate(ISignatureEntry signatureEntry,
            VSSignatureEntry vsSignatureEntry, IValidationParameters parameters) {
        IExtendedValidationData exData = null;
        try {
            exData = getExtendedValidationData(signatureEntry, parameters);
        } catch (IOException e) {
            vsSignatureEntry.setCertificateState(VSCertificate
                    .createInvalid(CommonValidationMessages.ERROR_CERTIFICATE(e)));
            return;
        }
        if (exData != null) {
            // The caller's parameters object is copied, not modified, so the merged data stays
            // local to this validation.
            ValidationParameters newParameters = ValidationParameters.copy(parameters);
            newParameters.setExtendedValidationData(exData);
            parameters = newParameters;
        }
        if (isValidateTimestamps()) {
            validateTimestamps(signatureEntry, vsSignatureEntry, parameters);
        }
        if (isValidateCertificates()) {
            validateCertificates(signatureEntry, vsSignatureEntry, parameters);
        }
    }

    /**
     * @param certificate
     * @param signedAttributes
     * @param certificateValidationData
     */
    private IVSCertificate checkSignerCertificateIntegrity(
            IX509PublicKeyCertificate certificate, IAttributeMap signedAttributes,
            IVSCertificate certificateValidationData) {

        // The v2 signing-certificate attribute takes precedence, and v1 is read only if v2 is
        // absent. A decoding error returns a copy of the incoming state, invalidated with the IO
        // error.
        ISigningCertificateAttribute signingCertificateAttribute = null;
        try {
            // signing-certificate-v2, falling back to signing-certificate
            signingCertificateAttribute = (ISigningCertificateAttribute) signedAttributes
                    .get("1.2.840.113549.1.9.16.2.47");
            if (signingCertificateAttribute == null) {
                signingCertificateAttribute = (ISigningCertificateAttribute) signedAttributes
                        .get("1.2.840.113549.1.9.16.2.12");
            }
        } catch (IOException e) {
            Log.warn(e.getMessage(), new Object[] { e });
            VSCertificate result = new VSCertificate(certificateValidationData);
            result.invalidate(CommonValidationMessages.ERROR_IO(e));
            return result;
        }
        // Without the attribute there is nothing to compare, so the certificate validator's state
        // is returned as the same object.
        if (signingCertificateAttribute == null) {
            // no certificate constraints set - just use result from
            // certificate
            // validation
            return certificateValidationData;
        }
        ISigningCertificate[] signingCertificates = signingCertificateAttribute
                .getSigningCertificates();
        if (signingCertificates == null || signingCertificates.length <= 0) {
            // no certificate constraints set - just use result from
            // certificate
            // validation
            return certificateValidationData;
        }
        // Only the first listed signing certificate is compared; further entries in the attribute
        // are not checked.
        ISigningCertificate signingCertificate = signingCertificates[0];
        // Works on a copy so that the state returned by the certificate validator is not changed
        // in place.
        VSCertificate result = new VSCertificate(certificateValidationData);
        IDigest dClaim = signingCertificate.getDigest();
        try {
            // The digest algorithm comes from the claim itself. The signer certificate's encoding
            // is hashed with it, and the result is compared with the claimed digest through
            // IDigest.equals.
            IDigest dValue = DigestTools.createDigester(dClaim.getAlgorithmName())
                    .digest(certificate.getEncoded());
            if (!dValue.equals(dClaim)) {
                result
                        .invalidate(Msg.getString(
                                "CommonPKISignatureEntryValidator.SignerCertificateDigestCorrupt", //$NON-NLS-1$
                                new Object[] {}));
            }
        } catch (NoSuchAlgorithmException e) {
            // A claimed algorithm that DigestTools cannot create makes the signer certificate
            // invalid, and the algorithm name is recorded in the message.
            result.invalidate(CommonValidationMessages.ERROR_ALGORITHM_UNKNOWN(e,
                    dClaim.getAlgorithmName()));
        } catch (CertificateEncodingException e) {
            result.invalidate(CommonValidationMessages.ERROR_CERTIFICATE(e));
        }
        return result;
    }

    /**
     * @return the validateCertificates
     */
    public boolean isValidateCertificates() {
        return validateCertificates;
    }

    /**
     * @return the validateTimestamps
     */
    public boolean isValidateTimestamps() {
        return validateTimestamps;
    }

    /**
     * @param validateCertificates
     *            the validateCertificates to set
     */
    public void setValidateCertificates(boolean validateCertificates) {
        this.validateCertificates = validateCertificates;
    }

    /**
     * @param validateTimestamps
     *            the validateTimestamps to set
     */
    public void setValidateTimestamps(boolean validateTimestamps) {
        this.validateTimestamps = validateTimestamps;
    }

    /**
     * Validate the attached attributeCertificates.
     * 
     * @param attributeCertificates
     * @param certificate
     * @param parameters
     */
    private List<IVSCertificate> validateAttributeCertificates(
            List<IX509AttributeCertificate> attributeCertificates,
            IX509PublicKeyCertificate certificate, IValidationParameters parameters) {
        // Each attribute certificate must match the signer certificate. Matching ones are
        // validated by the context's certificate validator with the same parameters as the signer;
        // non-matching ones get an invalid state without validation.
        if (attributeCertificates.isEmpty()) {
            // no atttribute certificates checked.
            return Collections.emptyList();
        }
        // The result has one state per attribute certificate, in input order.
        List<IVSCertificate> result = new ArrayList<IVSCertificate>(
                attributeCertificates.size());
        for (IX509AttributeCertificate attributeCertificate : attributeCertificates) {
            IVSCertificate certificateState = null;
            if (attributeCertificate.match(certificate)) {
                certificateState = ValidationContext.get().getCertificateValidator()
                        .validate(attributeCertificate, parameters);
            } else {
                certificateState = VSCertificate.createInvalid(attributeCertificate,
                        ValidationMessage.createError(Msg.getString(
                                "CommonPKISignatureEntryValidator.UnmatchedAttributeCertificate", new Object[] {})));
            }
            ((ValidationState) certificateState).setSeverity(2);
            result.add(certificateState);
        }
        return result;
    }

    /**
     * An IOException or CertificateException while reading the entry invalidates the certificate
     * state and returns before attribute-certificate states are set. A missing signer certificate
     * gets the not-available error.
     */
    protected void validateCertificates(ISignatureEntry signatureEntry,
            VSSignatureEntry validationEntry, IValidationParameters parameters) {
        IX509PublicKeyCertificate signerCertificate;
        List<IX509PublicKeyCertificate> additionalCertificates;
        List<IX509AttributeCertificate> attributeCertificates;
        IAttributeMap signedAttributes;
        try {
            signerCertificate = signatureEntry.getSignerCertificate();
            additionalCertificates = signatureEntry.getAdditionalCertificates();
            attributeCertificates = getAttributeCertificates(signatureEntry);
            signedAttributes = signatureEntry.getSignedAttributes();
        } catch (IOException e) {
            validationEntry.setCertificateState(VSCertificate
                    .createInvalid(CommonValidationMessages.ERROR_CERTIFICATE(e)));
            return;
        } catch (CertificateException e) {
            validationEntry.setCertificateState(VSCertificate
                    .createInvalid(CommonValidationMessages.ERROR_CERTIFICATE(e)));
            return;
        }
        if (signerCertificate == null) {
            validationEntry
                    .setCertificateState(VSCertificate.createInvalid(CommonValidationMessages.ERROR_CERTIFICATE_NOT_AVAILABLE()));
            return;
        }
        // check signing date
        Date dateToTest = parameters.basicGetDateToTest();
        // The entry's creation date is used only when the parameters carry no explicit date. A
        // creation date later than DateEnvironment's now adds a warning but is still used. If both
        // dates are null, the copied parameters get a null date.
        if (dateToTest == null) {
            // test signature with signature's creation date
            dateToTest = validationEntry.getCreationDate();
            if (dateToTest != null) {
                if (dateToTest.after(DateEnvironment.get().now())) {
                    validationEntry.addMessage(ValidationMessage.createWarning(Msg
                            .getString(
                                    "CommonPKISignatureEntryValidator.WarningSignatureDateInFuture", //$NON-NLS-1$
                                    new Object[] {})));
                }
            }
        }
        // The new provider registers three sources in this order: the entry's additional
        // certificates, the extended data's certificates (only if there are any), and the caller's
        // additional certificates.
        ValidationParameters newParameters = ValidationParameters.copy(parameters);
        CompositeCertificateProvider newProvider = new CompositeCertificateProvider();
        CollectionCertificateProvider collectionProvider = new CollectionCertificateProvider(
                additionalCertificates);
        newProvider.registerCertificateProvider(collectionProvider);
        // Reads from parameters, which on the basicValidate path already carry the merged extended
        // data.
        IExtendedValidationData ex = parameters.getExtendedValidationData();
        if (ex != null) {
            IX509PublicKeyCertificate[] crts = ex.getCertificates();
            if (crts.length > 0) {
                newProvider.registerCertificateProvider(new CollectionCertificateProvider(Arrays.asList(crts)));
            }
        }
        newProvider.registerCertificateProvider(newParameters.getAdditionalCerts());
        newParameters.setAdditionalCerts(newProvider);
        newParameters.setDateToTest(dateToTest);

        // The signer is checked with the caller's key purpose plus the new date and providers. The
        // integrity check runs afterwards and can only add invalidation to that state.
        IVSCertificate signerCertificateState = validateSignerCertificate(
                signerCertificate, parameters.getKeyPurpose(), newParameters);
        signerCertificateState = checkSignerCertificateIntegrity(
                signerCertificate, signedAttributes, signerCertificateState);
        validationEntry.setCertificateState(signerCertificateState);
        // Attribute certificates reuse newParameters, which keeps the caller's key purpose because
        // validateSignerCertificate changes only its own copy.
        List<IVSCertificate> attributeCertificateStates = validateAttributeCertificates(
                attributeCertificates, signerCertificate, newParameters);
        validationEntry.setAttributeCertificateStates(attributeCertificateStates);
    }

    /**
     * @param certificate
     * @param keyPurpose
     * @param parameters
     * @return the validation state of the signer certificate
     */
    private IVSCertificate validateSignerCertificate(
            IX509PublicKeyCertificate certificate, EnumKeyPurpose keyPurpose,
            IValidationParameters parameters) {
        // Copied so that setting the key purpose does not alter the parameters object passed in,
        // which validateCertificates reuses.
        ValidationParameters validationParameters = ValidationParameters
                .copy(parameters);
        validationParameters.setKeyPurpose(keyPurpose);
        return ValidationContext.get().getCertificateValidator()
                .validate(certificate, validationParameters);
    }

    /**
     * Validate <code>timestamp</code> in the context of <code>bytes</code>.
     * <p>
     * 
     * @param timestamp
     * @param bytes
     * @param parameters
     * @return the validation state of the timestamp
     */
    protected IVSTimestamp validateTimestamp(ITimestamp timestamp, byte[] bytes,
            IValidationParameters parameters) {
        // With bytes present, the bytes are hashed using the algorithm named by the timestamp's
        // message imprint OID. Failing to read that OID gives an IO-invalid state. With bytes
        // null, digest stays null; CommonPKITimestampValidator then records the reference digest
        // without comparing.
        IDigest digest = null;
        if (bytes != null) {
            String oid = null;
            try {
                try {
                    oid = timestamp.getTimestampInfo()
                            .getMessageImprintAlgorithmOID();
                } catch (IOException e) {
                    VSTimestamp result = new VSTimestamp(timestamp);
                    result.invalidate(CommonValidationMessages.ERROR_IO(e));
                    return result;
                }
                String digestAlgorithmName = SignatureAlgorithm
                        .getHashAlgorithmName(oid);
                // An OID that SignatureAlgorithm cannot map is routed through the same
                // NoSuchAlgorithmException path, so the resulting message names the OID.
                if (digestAlgorithmName == null) {
                    throw new NoSuchAlgorithmException(oid);
                }
                digest = DigestTools.createDigester(digestAlgorithmName).digest(bytes);
            } catch (NoSuchAlgorithmException e) {
                VSTimestamp result = new VSTimestamp(timestamp);
                result.invalidate(CommonValidationMessages.ERROR_ALGORITHM_UNKNOWN(e,
                        oid));
                return result;
            }
        }
        // All other timestamp checks are delegated to the context's timestamp validator with the
        // unchanged parameters.
        IVSTimestamp result = ValidationContext.get().getTimestampValidator()
                .validate(timestamp, digest, parameters);
        VSTimestamp castOrCopy = ValidationState.castOrCopy(result,
                VSTimestamp.class);
        castOrCopy.setSeverity(2);
        return result;
    }

    /**
     * Only the unsigned signature time-stamp token attribute is read. If it is absent, no
     * timestamp state is added.
     */
    protected void validateTimestamps(ISignatureEntry entry,
            VSSignatureEntry vsSignature, IValidationParameters parameters) {
        IAttributeMap unsignedAttributes = entry.getUnsignedAttributes();
        ISignatureTimestampAttribute timestampAttribute;
        try {
            // signature time-stamp token
            timestampAttribute = (ISignatureTimestampAttribute) unsignedAttributes
                    .get("1.2.840.113549.1.9.16.2.14");
            if (timestampAttribute == null) {
                return;
            }
        } catch (IOException e) {
            // A decoding error adds one VSTimestamp with a null timestamp and state 3, carrying
            // the error's localized message.
            VSTimestamp result = new VSTimestamp(null, 3);
            result.addMessage(ValidationMessage.createError(e.getLocalizedMessage()));
            vsSignature.addTimestampState(result);
            return;
        }
        ITimestamp[] timestamps = timestampAttribute.getTimestamps();
        // The signature bytes are read once and shared. Each token is validated against them, and
        // its state is appended in attribute order.
        byte[] signatureBytes = entry.getSignatureBytes();
        for (int i = 0; i < timestamps.length; i++) {
            vsSignature.addTimestampState(validateTimestamp(timestamps[i], signatureBytes,
                    parameters));
        }
    }
}
