/*
 * Generates RSA key pairs through the JDK KeyPairGenerator, reading an optional modulus size from
 * the creation args, and registers itself under its class name as factory id.
 */
package de.obvara.security.certificate.creation;

import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;

/**
 * Creates new RSA key pairs; the arg "keySize" gives the modulus length in bits (default
 * 2048).
 */
public class RSAKeyPairFactory extends CommonInstantiatingFactory<KeyPair> {

	public static final String ID = RSAKeyPairFactory.class.getName();

	public static final int DEFAULT_KEY_SIZE = 2048;

	public RSAKeyPairFactory() {
		super();
		setId(ID);
	}

	@Override
	protected KeyPair basicCreateInstance(IArgs args) throws ObjectCreationException {
		int keySize = DEFAULT_KEY_SIZE;
		// Null args or a missing keySize entry keeps the default of 2048.
		Object value = args == null ? null : args.get("keySize"); //$NON-NLS-1$
		// Numbers are truncated by intValue, so 3072.9 gives 3072; any other object is parsed from
		// its trimmed string form, so " 4096 " gives 4096 and "big" raises
		// ObjectCreationException.
		if (value instanceof Number) {
			keySize = ((Number) value).intValue();
		} else if (value != null) {
			try {
				keySize = Integer.parseInt(String.valueOf(value).trim());
			} catch (NumberFormatException e) {
				throw new ObjectCreationException("invalid keySize '" + value + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// getInstance throws NoSuchAlgorithmException when no installed provider offers RSA; that
		// is wrapped as ObjectCreationException.
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA"); //$NON-NLS-1$
			generator.initialize(keySize, new SecureRandom());
			return generator.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new ObjectCreationException(e);
		}
	}

	@Override
	public Class<KeyPair> getResultType() {
		return KeyPair.class;
	}
}
