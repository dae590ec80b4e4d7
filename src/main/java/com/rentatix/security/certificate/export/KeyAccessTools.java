/*
 * Resolves a private key from an argument set. A PrivateKey value is returned as it is, and an
 * IKeyAccess value is asked for its key using the secret found under the secret name.
 */
package com.rentatix.security.certificate.export;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import java.security.PrivateKey;

/**
 * Some low level functions to access and handle keys.
 * 
 */
public class KeyAccessTools {
	static public PrivateKey getPrivateKey(IArgs args, String keyName,
			String secretName) throws Exception {
		Object keyAccess = args.get(keyName);
		if (keyAccess == null) {
			return null;
		} else if (keyAccess instanceof PrivateKey) {
			return (PrivateKey) keyAccess;
		} else if (keyAccess instanceof IKeyAccess) {
			// A missing secret argument falls back to Secret.EMPTY and the key access is still
			// asked. An absent key entry yields null, while any other value type is rejected.
			Secret secret = ArgTools.getSecretHide(args, secretName, Secret.EMPTY);
			return ((IKeyAccess) keyAccess).getKey(secret);
		} else {
			throw new IllegalArgumentException("no private key");
		}
	}
}
