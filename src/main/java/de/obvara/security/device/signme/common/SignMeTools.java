/*
 * Static helpers around a sign-me ApiSession. Each signMe* method builds the request, calls the
 * API and passes failures through handleError, which turns them into a
 * SecurityApplicationException. getErrorMessage builds a German message for display from the same
 * cases that handleError describes in English. createDevice resolves the device, and rethrowable
 * lets checked failures pass through code that accepts only unchecked exceptions.
 */
package de.obvara.security.device.signme.common;

import de.bdr.signme.api.v2.ApiSession;
import de.bdr.signme.api.v2.gen.Certificate;
import de.bdr.signme.api.v2.gen.ErrorInfo;
import de.bdr.signme.api.v2.gen.GetIdentity;
import de.bdr.signme.api.v2.gen.GetIdentityResponse;
import de.bdr.signme.api.v2.gen.IdentitySelector;
import de.bdr.signme.api.v2.gen.SignMeException;
import de.bdr.signme.api.v2.gen.SignerStatus;
import de.bdr.signme.api.v2.gen.Token;
import de.bdr.signme.api.v2.gen.VersionAndDate;
import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.signme.device.SignMeDeviceProvider;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.format.Format;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;

/**
 * Some static internal operations to support this provider.
 */
public class SignMeTools {
    private static final ILogger Log = PACKAGE.Log;

    private static final String SIGNATURE_TYPE_DIGEST = "S_{}_DIG_{}";

    public static final String ARG_DEVICE = "device";

    /**
     * A device spec under the "device" argument is used first. If there is none, or it creates
     * null, a SignMeDeviceProvider is built from the same arguments; creation failures propagate
     * as ObjectCreationException.
     */
    public static IDevice createDevice(IArgs args) throws ObjectCreationException {
        IDevice result = null;
        InstanceSpec spec = InstanceSpec.get(args, ARG_DEVICE, IDevice.class, null);
        if (spec != null) {
            result = (IDevice) spec.createInstance();
        }
        if (result == null) {
            result = (IDevice) FactoryTools.createInstance(SignMeDeviceProvider.class, args);
        }
        return result;
    }

    public static String getErrorMessage(Throwable exception) {
        Throwable unwrapped = ExceptionTools.unwrap(exception);
        String message;
        // The unwrapped cause decides the text: a cancellation gets AuthenticationCanceled's
        // localized text, a sign-me fault gets its error id and message, and anything else gets
        // its plain message.
        if (unwrapped instanceof CancellationException) {
            message = new AuthenticationCanceled().getLocalizedMessage();
        } else if (unwrapped instanceof SignMeException) {
            ErrorInfo errorInfo = ((SignMeException) unwrapped).getFaultInfo();
            if (errorInfo != null) {
                message = Format.simple("sign-me Fehler {}, {}", errorInfo.getErrorId(), errorInfo.getErrorMessage());
            } else {
                message = Format.simple("sign-me Fehler ({})", ExceptionTools.getMessage(unwrapped));
            }
        } else {
            message = Format.simple("Fehler '{}'", ExceptionTools.getMessage(unwrapped));
        }
        return message;
    }

    /**
     * Fills level id and format id into SIGNATURE_TYPE_DIGEST. For example, QUALIFIED with CADES
     * gives "S_QES_DIG_CADES_1".
     */
    public static String getSignatureTypeDigest(SignatureLevel level, SignatureFormat format) {
        return Format.simple(SIGNATURE_TYPE_DIGEST, level.getId(), format.getId());
    }

    public static SecurityApplicationException handleError(Throwable exception) {
        Throwable unwrapped = ExceptionTools.unwrap(exception);
        // An existing SecurityApplicationException is returned unchanged, so repeated handling
        // does not nest it.
        if (unwrapped instanceof SecurityApplicationException) {
            return (SecurityApplicationException) unwrapped;
        }
        String message;
        if (unwrapped instanceof CancellationException) {
            // A cancellation becomes AuthenticationCanceled without the cause attached, while the
            // other cases keep the cause at the last line.
            return new AuthenticationCanceled();
        } else if (unwrapped instanceof SignMeException) {
            ErrorInfo errorInfo = ((SignMeException) unwrapped).getFaultInfo();
            if (errorInfo != null) {
                message = Format.simple("sign-me error {}, {}", errorInfo.getErrorId(), errorInfo.getErrorMessage());
            } else {
                message = Format.simple("sign-me error ({})", ExceptionTools.getMessage(unwrapped));
            }
        } else {
            message = Format.simple("unexpected problem ({})", ExceptionTools.getMessage(unwrapped));
        }
        return new SecurityApplicationException(message, unwrapped);
    }

    /**
     * Returns rather than throws, so callers write "throw rethrowable(e)"; an unchecked cause is
     * returned as it is, and any other cause is wrapped in CompletionException.
     */
    public static RuntimeException rethrowable(Throwable caught) {
        Throwable unwrapped = ExceptionTools.unwrap(caught);
        if (unwrapped instanceof RuntimeException) {
            return (RuntimeException) unwrapped;
        }
        return new CompletionException(unwrapped);
    }

    public static List<Certificate> signMeGetCertificateChain(ApiSession api, String userId)
            throws SecurityApplicationException {
        try {
            return api.getCertificate(userId, true);
        } catch (Exception e) {
            throw handleError(e);
        }
    }

    public static GetIdentityResponse signMeGetIdentity(ApiSession api, String userId) throws SecurityApplicationException {
        try {
            Log.trace("signMeGetIdentity username {}", userId);
            GetIdentity payload = new GetIdentity();
            IdentitySelector identSelector = new IdentitySelector();
            identSelector.setUsername(userId);
            payload.setIdentitySelector(identSelector);
            return api.getIdentity(payload);
        } catch (SignMeException e) {
            Log.debug("signMeGetIdentity username {} failed ({})", userId, ExceptionTools.getMessage(e));
            throw handleError(e);
        }
    }

    public static SignerStatus signMeGetSignerStatus(ApiSession api, String userId, String username) throws SecurityApplicationException {
        try {
            // The username goes first and the userId second, with the two remaining arguments left
            // null.
            return api.getSignerStatus(username, userId, null, null);
        } catch (Exception e) {
            throw handleError(e);
        }
    }

    public static Optional<Token> signMeGetToken(ApiSession api, String userId,
            de.bdr.signme.api.v2.gen.TokenCapability capability) throws SecurityApplicationException {
        IdentitySelector identSelector = new IdentitySelector();
        identSelector.setUsername(userId);
        List<de.bdr.signme.api.v2.gen.TokenCapability> capabilities = new ArrayList<>();
        capabilities.add(capability);
        try {
            // Asks only for tokens with the one given capability and returns the first, or an
            // empty Optional when the list is empty.
            List<Token> tokens = api.getTokensForIdentity(identSelector, capabilities, null, true, null, null);
            return tokens.stream().findFirst();
        } catch (Exception e) {
            throw handleError(e);
        }
    }

    public static VersionAndDate signMeGetVersion(ApiSession api) throws SecurityApplicationException {
        try {
            return api.getVersion();
        } catch (SignMeException e) {
            throw handleError(e);
        }
    }

}
