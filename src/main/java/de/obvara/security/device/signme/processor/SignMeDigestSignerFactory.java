/*
 * Builds SignMe signers for a common stage signer framework: basicCreateInstance creates a device
 * from the call arguments and asks it for the application registered under the ISigner interface
 * name. The supported digest names come from SignMeSigner, and PKCS#1 support is reported
 * unconditionally.
 */
package de.obvara.security.device.signme.processor;

import com.rentatix.security.device.common.signing.CommonStageSignerFactory;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.signme.app.signature.SignMeSigner;
import de.obvara.security.device.signme.common.SignMeTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Collection;

/**
 * Factory for SignMeSigner class
 */
public class SignMeDigestSignerFactory extends CommonStageSignerFactory {

    /**
     * Identifier equal to the fully qualified class name.
     */
    public static final String ID = SignMeDigestSignerFactory.class.getName();

    @Override
    protected Object basicCreateInstance(IArgs args) throws ObjectCreationException {
        // The device is created first because the signer is obtained from it rather than built
        // directly; the device receives the result of args.copy(), not args itself.
        IDevice device = SignMeTools.createDevice(args);
        IArgs argsCopy = args.copy();
        return device.createApplication(ISigner.class.getName(), argsCopy);
    }

    @Override
    public Collection<String> getSupportedHashAlgorithmNames() {
        return SignMeSigner.SUPPORTED_DIGEST_ALGORITHMS;
    }

    @Override
    protected void preferencesRestore(IPreferences node) {
        // Only delegates, so no SignMe-specific values are restored here.
        super.preferencesRestore(node);
    }

    @Override
    protected void preferencesStore(IPreferences node) {
        super.preferencesStore(node);
    }

    @Override
    public boolean supportsPkcs1() {
        // Returns true regardless of device or arguments.
        return true;
    }
}
