/*
 * Validates a time-stamp token. It requires timestamp info and a non-empty signature container,
 * validates the container's signatures at the token's generation time with the TIMESTAMPING key
 * purpose, and compares the token's message imprint with a digest computed by the caller. All
 * findings collect in one VSTimestamp; invalidating it does not stop later checks. Signature and
 * digest sub-states are set only when both info and container exist.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.ITimestampValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSTimestamp;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * This is the "basic" implementation of a timestamp validator that is based on the
 * PKI standards. It validates the timestamp's signatures using the signature
 * container validator from the {@link ValidationContext} and checks the message
 * imprint against a given digest.
 */
public class CommonPKITimestampValidator implements ITimestampValidator {

    private static final IMessageBundle Msg = de.obvara.security.app.validation.commonpki.PACKAGE.Messages;

    private static final ILogger Log = de.obvara.security.app.validation.commonpki.PACKAGE.Log;

    /**
     * Appended by addAcceptedKEyPurpose, with duplicates kept. The getter returns a copy, so
     * callers cannot change the list through it.
     */
    private final List<EnumKeyPurpose> acceptedKeyPurposes = new ArrayList<EnumKeyPurpose>();

    public void addAcceptedKEyPurpose(EnumKeyPurpose keyPurpose) {
        acceptedKeyPurposes.add(keyPurpose);
    }

    protected List<EnumKeyPurpose> getAcceptedKeyPurposes() {
        return new ArrayList<EnumKeyPurpose>(acceptedKeyPurposes);
    }

    /**
     * @param timestamp
     * @param digest
     * @param parameters
     * @return the validation state of the timestamp
     */
    @Override
    public IVSTimestamp validate(ITimestamp timestamp, IDigest digest,
            IValidationParameters parameters) {
        if (Log.isLoggable(Level.TRACE)) {
            Log.trace("Vlaidating timestamp...", new Object[0]);
        }
        VSTimestamp result = new VSTimestamp(timestamp);
        ITimestampInfo info = null;
        try {
            info = timestamp.getTimestampInfo();
            if (info == null) {
                result
                        .invalidate(Msg
                                .getString(
                                        "CommonPKITimestampValidator.errorMissingTimestampInfo", //$NON-NLS-1$
                                        new Object[] {}));
            }
        } catch (IOException e) {
            result.invalidate(CommonValidationMessages.ERROR_IO(e));
        }
        // An empty but non-null container is reported as missing signatures, yet its signatures
        // are still validated below because only null is excluded.
        ISignatureContainer container = timestamp.getSignatureContainer();
        if (container == null || container.getSize() == 0) {
            result.invalidate(Msg.getString(
                    "CommonPKITimestampValidator.errorMissingSignatures", //$NON-NLS-1$
                    new Object[] {}));
        }
        if (info != null && container != null) {
            result.setSignatureState(validateSignatures(container, info.getGenTime(),
                    parameters));
            result.setDigestState(validateDigest(info, digest));
        }

        // no distinction between state of individual assertions right now
        return result;
    }

    /**
     * @param info
     * @param digest
     * @return the validation state of the message imprint
     */
    protected IVSDigest validateDigest(ITimestampInfo info, IDigest digest) {
        // The algorithm name comes from the imprint OID and is null for an unknown OID. With a
        // null digest, only the reference values are recorded and no comparison message is added.
        VSDigest result = new VSDigest(-1);
        byte[] referenceDigest = info.getMessageImprintHash();
        result.setReferenceDigest(referenceDigest);
        result.setAlgorithmName(SignatureAlgorithm.getHashAlgorithmName(info
                .getMessageImprintAlgorithmOID()));
        if (digest == null) {
            return result;
        }
        byte[] calculatedDigest = digest.getBytes();
        result.setCalculatedDigest(calculatedDigest);
        // Arrays.equals compares byte by byte, and two null arrays count as equal. A match adds an
        // info message and raises the state by 0; a mismatch invalidates.
        if (Arrays.equals(referenceDigest, calculatedDigest)) {
            result.addMessage(CommonValidationMessages
                    .INFO_DIGEST_VERIFIED_TRUE());
            result.increaseState(0);
        } else {
            result.invalidate(CommonValidationMessages
                    .ERROR_DIGEST_VERIFIED_FALSE());
        }
        return result;
    }

    /**
     * @param container
     * @param signingTime
     * @param parameters
     * @return the validation state of the signature container
     */
    protected IVSSignatureContainer validateSignatures(ISignatureContainer container,
            Date signingTime, IValidationParameters parameters) {
        // The caller's key purpose is replaced by TIMESTAMPING, and the test date is the token's
        // generation time, so the signer certificate is judged at that moment on a copy of the
        // parameters.
        ValidationParameters validationParameters = ValidationParameters.copy(parameters);
        validationParameters.setDateToTest(signingTime);
        validationParameters.setKeyPurpose(EnumKeyPurpose.TIMESTAMPING);
        return ValidationContext.get().getSignatureContainerValidator().validate(
                container, null, validationParameters);
    }

}
