/*
 * Registers two password-based AES-128 schemes with the shared CryptoEnvironment the first time
 * the class is initialized. "v2" is built from an IV, a salt, the secret and the value 19; "v3" is
 * a dynamic variant built from the secret, a salt and the value 10000, and is also set as the
 * default for encryption. Loading the class is what triggers the registration, since the class
 * exposes no members.
 */
package de.obvara.stage.signlive.api.impl;

import de.obvara.tools.crypto.CryptoEnvironment;
import de.obvara.tools.crypto.DynamicPBAES128CryptdecFactory;
import de.obvara.tools.crypto.PBAES128CryptdecFactory;
import de.obvara.tools.crypto.Secret;

import java.util.Arrays;

public class SignLiveAPIEnvironment {

	static {
		byte[] salt = null;
		byte[] iv = null;
		try {
			// register the "v2" and "v3" algorithms, new encryption uses "v3"
			char[] secret_chars = new char[] { 'S', 'E', 'C', 'R', 'E', 'T',
					'_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E',
					'R' };
			Secret secret = Secret.hide(secret_chars);
			
			salt = new byte[] { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
					(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
			iv = new byte[] { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
					(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
					(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
					(byte) 0x00, (byte) 0x00 };

			PBAES128CryptdecFactory licenseFactory = new PBAES128CryptdecFactory(
					"v2", iv, secret, salt, 19);
			CryptoEnvironment.get().registerCryptdecFactory(licenseFactory);
			
			salt = new byte[] { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
					(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
					(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
					(byte) 0x00, (byte) 0x00  };
			DynamicPBAES128CryptdecFactory dynamicLicenseFactory = new DynamicPBAES128CryptdecFactory(
					"v3", secret, salt, 10000);
			CryptoEnvironment.get().registerCryptdecFactory(dynamicLicenseFactory);
			CryptoEnvironment.get().setDefaultCryptdecFactoryEncrypt(dynamicLicenseFactory);
			
		} catch (Exception e) {
			// registration failures are ignored
		} finally {
			// Overwrites the arrays that salt and iv refer to at this point, once registration has
			// finished or failed.
			Arrays.fill(salt, (byte) 0);
			Arrays.fill(iv, (byte) 0);
		}

	}

}
