/*
 * Runs both sides of PACE generic mapping in one process with two key agreement functions. It
 * checks that they reach the same secret, that the derived encryption and MAC keys differ, and
 * that the authentication tokens match. A second test encrypts a random nonce under the
 * PIN-derived key for each of four cipher suites and checks that NativePaceApplication decrypts it
 * back.
 */
package de.obvara.tr3110.pace;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/**
 * PACE with generic mapping: both sides map the nonce to the same generator and agree on the
 * same secret and session keys.
 */
class PaceKeyAgreementTest {

	@Test
	void bothSidesAgreeOnSecretAndKeys() throws Exception {
		DomainParameters parameters = DomainParameters.create(13);
		// Each side uses the IFD getters for its own keys and the ICC setters for the other side's
		// keys, so each instance plays terminal towards the other.
		KeyAgreementFunction terminal = parameters.createKeyAgreementFunction();
		KeyAgreementFunction card = parameters.createKeyAgreementFunction();
		byte[] nonce = new byte[16];
		new SecureRandom().nextBytes(nonce);
		// The same nonce on both sides lets the mapping below yield the same generator.
		terminal.setNonce(nonce);
		card.setNonce(nonce);
		byte[] terminalMapping = terminal.getIfdMappingPublicKeyData();
		byte[] cardMapping = card.getIfdMappingPublicKeyData();
		terminal.setIccMappingPublicKey(cardMapping);
		card.setIccMappingPublicKey(terminalMapping);
		// The ephemeral keys are exchanged after the mapping keys.
		byte[] terminalEphemeral = terminal.getIfdEphemeralPublicKeyData();
		byte[] cardEphemeral = card.getIfdEphemeralPublicKeyData();
		terminal.setIccEphemeralPublicKey(cardEphemeral);
		card.setIccEphemeralPublicKey(terminalEphemeral);
		byte[] secret = terminal.getSharedSecret();
		assertArrayEquals(secret, card.getSharedSecret());
		assertEquals(32, secret.length);

		KeyDerivationFunction kdf = new KeyDerivationFunctionAES128();
		// Same secret with different counters, so the ENC and MAC keys come out different; kEnc is
		// 16 bytes for AES-128.
		byte[] kEnc = kdf.deriveKey(secret, null, KeyDerivationFunction.COUNTER_ENC);
		byte[] kMac = kdf.deriveKey(secret, null, KeyDerivationFunction.COUNTER_MAC);
		assertEquals(16, kEnc.length);
		assertFalse(Arrays.equals(kEnc, kMac));
		// the token of each side is the MAC over the other side's ephemeral key
		byte[] tokenOfCard = kdf.createMac(null, kMac).doFinal(terminal.getIfdEphemeralPublicKeyASN1().getDEREncoded());
		// The terminal's own ephemeral key and the card's view of it encode to the same DER, so
		// both MACs agree.
		byte[] expected = kdf.createMac(null, kMac).doFinal(card.getIccEphemeralPublicKeyASN1().getDEREncoded());
		assertArrayEquals(expected, tokenOfCard);
	}

	@Test
	void nonceIsDecryptedForEachCipherSuite() throws Exception {
		byte[] pin = "123456".getBytes(StandardCharsets.ISO_8859_1);
		// id-PACE-ECDH-GM with 3DES, AES-128, AES-192 and AES-256
		for (int suite = 1; suite <= 4; suite++) {
			NativePaceApplication pace = new NativePaceApplication() {
				@Override
				protected byte[] getPinBytes() {
					return pin;
				}
			};
			pace.setProtocol("0.4.0.127.0.7.2.2.4.2." + suite);
			pace.setKeyDerivationFunction(pace.createKeyDerivationFunction());
			// K_pi comes from the PIN with the PI counter, using the suite's key derivation
			// function.
			byte[] keyPi = pace.getKeyDerivationFunction().deriveKey(pin, null, KeyDerivationFunction.COUNTER_PI);
			// the card encrypts the nonce in CBC mode with a zero IV of one block
			Cipher cipher = suite == 1 ? Cipher.getInstance("DESede/CBC/NoPadding", "BC")
					: Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyPi, suite == 1 ? "DESede" : "AES"),
					new IvParameterSpec(new byte[cipher.getBlockSize()]));
			// 16 bytes fill two 3DES blocks or one AES block, as NoPadding needs whole blocks.
			byte[] nonce = new byte[16];
			new SecureRandom().nextBytes(nonce);
			assertArrayEquals(nonce, pace.decryptNonce(cipher.doFinal(nonce)), "suite " + suite);
		}
	}
}
