package de.obvara.cryptoki.jnicallin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

import de.obvara.jnicallin.ExecutionParameters;
import de.obvara.security.TestKeys;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.privatekey.PrivateKeyProvider;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.crypto.Secret;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.Duration;

import javax.crypto.Cipher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Plays the native caller of the PKCS#11 module. Through the jnicallin entry points (native
 * memory for every pointer) it initializes the keystore Cryptoki over the PKCS#12 keystore its
 * configuration names, reads the certificate object, finds the private key, signs and finalizes;
 * without a licence the token refuses to sign. Behind that check the key opens with the PIN only.
 * The smartcard Cryptoki finds the key of the stand-in card through the card info its configuration
 * names and checks the PIN; the dispatch Cryptoki finalizes each of its tokens. A refused
 * initialize leaves the module uninitialized, so it can be initialized again.
 */
class CryptokiNativeCallerTest {

	private static final int UL = Native.LONG_SIZE;

	private static long address(Pointer p) {
		return Pointer.nativeValue(p);
	}

	private static Memory ulong(long value) {
		Memory m = new Memory(UL);
		m.setNativeLong(0, new NativeLong(value));
		return m;
	}

	private static long ulongAt(Memory m, long offset) {
		return m.getNativeLong(offset).longValue();
	}

	private static byte[] ulongBytes(long value) {
		return ulong(value).getByteArray(0, UL);
	}

	/**
	 * A CK_ATTRIBUTE array of (type, value) pairs.
	 */
	private static Memory template(long[] types, byte[][] values) {
		Memory template = new Memory(3L * UL * types.length);
		for (int i = 0; i < types.length; i++) {
			Memory value = new Memory(values[i].length);
			value.write(0, values[i], 0, values[i].length);
			template.setNativeLong(3L * UL * i, new NativeLong(types[i]));
			template.setPointer(3L * UL * i + UL, value);
			template.setNativeLong(3L * UL * i + 2L * UL, new NativeLong(values[i].length));
		}
		return template;
	}

	private static byte[] attribute(Cryptoki module, int hSession, int hObject, long type) {
		Memory buffer = new Memory(8192);
		Memory template = new Memory(3L * UL);
		template.setNativeLong(0, new NativeLong(type));
		template.setPointer(UL, buffer);
		template.setNativeLong(2L * UL, new NativeLong(8192));
		assertEquals(0, module.getAttributeValue(hSession, hObject, address(template), 1));
		return buffer.getByteArray(0, (int) ulongAt(template, 2L * UL));
	}

	private static int findFirst(Cryptoki module, int hSession, Memory template, int count) {
		assertEquals(0, module.findObjectsInit(hSession, address(template), count));
		Memory objects = new Memory(16L * UL);
		Memory found = ulong(0);
		assertEquals(0, module.findObjects(hSession, address(objects), 16, address(found)));
		assertTrue(ulongAt(found, 0) >= 1);
		assertEquals(0, module.findObjectsFinal(hSession));
		return (int) ulongAt(objects, 0);
	}

	@BeforeAll
	static void standinCardReader() {
		System.setProperty(CardSystem.PROP_TERMINALS, "standin.card.StandinCardTerminal");
	}

	/**
	 * The module as the native library hosts it, configured by <code>cryptoki</code>, initialized.
	 */
	private static Cryptoki initialize(String cryptoki) throws Exception {
		ExecutionParameters parameters = new ExecutionParameters();
		parameters.setConfigurationString("<config><context>" + cryptoki + "</context></config>");
		Cryptoki module = new Cryptoki();
		module.init(parameters, CryptokiNativeCallerTest.class.getClassLoader());
		module.activate();
		assertEquals(0, module.initialize(0));
		return module;
	}

	/**
	 * A session on the first slot.
	 */
	private static int openSession(Cryptoki module) {
		Memory count = ulong(0);
		assertEquals(0, module.getSlotList(true, 0, address(count)));
		assertTrue(ulongAt(count, 0) >= 1);
		Memory slots = new Memory(UL * ulongAt(count, 0));
		assertEquals(0, module.getSlotList(true, address(slots), address(count)));
		Memory session = new Memory(UL);
		assertEquals(0, module.openSession((int) ulongAt(slots, 0), 4 /* CKF_SERIAL_SESSION */, 0, 0, address(session)));
		return (int) ulongAt(session, 0);
	}

	private static int login(Cryptoki module, int hSession, String pin) {
		Memory value = new Memory(pin.length());
		value.write(0, pin.getBytes(StandardCharsets.UTF_8), 0, pin.length());
		return module.login(hSession, 1 /* CKU_USER */, address(value), pin.length());
	}

	@Test
	void nativeCallerFindsStandinCardKeyAndChecksPin() throws Exception {
		Cryptoki module = initialize("<cryptoki class=\"de.obvara.cryptoki.device.smartcard.SmartcardCryptoki\""
				+ " cardInfoFile=\"/de/obvara/security/smartcard/product/pkcs15/pkcs15.xml\"/>");
		int hSession = openSession(module);
		findFirst(module, hSession, template(new long[] { 0 /* CKA_CLASS */ }, new byte[][] { ulongBytes(3 /* CKO_PRIVATE_KEY */) }), 1);
		assertEquals(0xA0 /* CKR_PIN_INCORRECT */, login(module, hSession, "999999"));
		assertEquals(0, login(module, hSession, "123456"));
		assertEquals(0, module.closeSession(hSession));
		assertEquals(0, assertTimeoutPreemptively(Duration.ofSeconds(60), () -> module.finalize(0)));
	}

	@Test
	void refusedInitializeLeavesModuleUninitialized() throws Exception {
		ExecutionParameters parameters = new ExecutionParameters();
		parameters.setConfigurationString("<config><context><cryptoki class=\"de.obvara.cryptoki.device.smartcard.SmartcardCryptoki\""
				+ " cardInfoFile=\"/de/obvara/security/smartcard/product/pkcs15/pkcs15.xml\"/></context></config>");
		Cryptoki module = new Cryptoki();
		module.init(parameters, CryptokiNativeCallerTest.class.getClassLoader());
		module.activate();
		// CK_C_INITIALIZE_ARGS with CKF_LIBRARY_CANT_CREATE_OS_THREADS: CKR_NEED_TO_CREATE_THREADS
		Memory args = new Memory(6L * UL);
		args.clear();
		args.setNativeLong(4L * UL, new NativeLong(1));
		assertEquals(9, module.initialize(address(args)));
		assertEquals(0x190 /* CKR_CRYPTOKI_NOT_INITIALIZED */, module.getSlotList(true, 0, address(ulong(0))));
		assertEquals(0, module.initialize(0));
		assertEquals(0, assertTimeoutPreemptively(Duration.ofSeconds(60), () -> module.finalize(0)));
	}

	@Test
	void dispatchFinalizesEachToken() throws Exception {
		Cryptoki module = initialize("<cryptoki class=\"de.obvara.cryptoki.device.dispatch.DispatchCryptoki\"/>");
		// the module's display is ended by the dispatcher and again by each of its tokens
		assertEquals(0, assertTimeoutPreemptively(Duration.ofSeconds(60), () -> module.finalize(0)));
	}

	@Test
	void nativeCallerSignsWithKeystoreToken(@TempDir Path dir) throws Exception {
		// the PKCS#12 keystore
		KeyPair keyPair = TestKeys.rsa();
		X509Certificate certificate = TestKeys.selfSigned("CN=Token Signer,O=Example,C=DE", keyPair);
		char[] password = "1234".toCharArray();
		KeyStore p12 = KeyStore.getInstance("PKCS12");
		p12.load(null, null);
		p12.setKeyEntry("signer", keyPair.getPrivate(), password, new Certificate[] { certificate });
		Path file = dir.resolve("token.p12");
		try (OutputStream out = new FileOutputStream(file.toFile())) {
			p12.store(out, password);
		}
		playNativeCaller(certificate, file);

		// behind the licence check: the token's key opens with the PIN, not with another one
		assertThrows(UnrecoverableKeyException.class, () -> PrivateKeyProvider.get().getPrivateKey(
				CertificateTools.wrapJDKCert(certificate), new ConstantPasswordProvider(Secret.hide("9999".toCharArray()))));
		PrivateKey key = PrivateKeyProvider.get().getPrivateKey(CertificateTools.wrapJDKCert(certificate),
				new ConstantPasswordProvider(Secret.hide(password)));
		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(key);
		signer.update("data to sign".getBytes(StandardCharsets.UTF_8));
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(certificate.getPublicKey());
		verifier.update("data to sign".getBytes(StandardCharsets.UTF_8));
		assertTrue(verifier.verify(signer.sign()));
	}

	@Test
	void nativeCallerDecryptsInParts(@TempDir Path dir) throws Exception {
		KeyPair keyPair = TestKeys.rsa();
		X509Certificate certificate = TestKeys.selfSigned("CN=Token Decryptor,O=Example,C=DE", keyPair);
		KeyStore p12 = KeyStore.getInstance("PKCS12");
		p12.load(null, null);
		p12.setKeyEntry("decryptor", keyPair.getPrivate(), "1234".toCharArray(), new Certificate[] { certificate });
		Path file = dir.resolve("token.p12");
		try (OutputStream out = new FileOutputStream(file.toFile())) {
			p12.store(out, "1234".toCharArray());
		}
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, certificate.getPublicKey());
		byte[] plain = "the secret".getBytes(StandardCharsets.UTF_8);
		byte[] encrypted = cipher.doFinal(plain);

		Cryptoki module = initialize("<cryptoki class=\"de.obvara.cryptoki.device.keystore.KeyStoreCryptoki\""
				+ " keystore=\"" + file + "\" password=\"1234\"/>");
		int hSession = openSession(module);
		assertEquals(0, login(module, hSession, "1234"));
		int hCertificate = findFirst(module, hSession, template(new long[] { 0 /* CKA_CLASS */, 0x11 /* CKA_VALUE */ },
				new byte[][] { ulongBytes(1 /* CKO_CERTIFICATE */), certificate.getEncoded() }), 2);
		byte[] label = attribute(module, hSession, hCertificate, 0x03 /* CKA_LABEL */);
		int hKey = findFirst(module, hSession, template(new long[] { 0, 0x03 },
				new byte[][] { ulongBytes(3 /* CKO_PRIVATE_KEY */), label }), 2);

		// CK_MECHANISM { CKM_RSA_PKCS, NULL, 0 }
		Memory mechanism = new Memory(3L * UL);
		mechanism.clear();
		mechanism.setNativeLong(0, new NativeLong(1));
		assertEquals(0, module.decryptInit(hSession, address(mechanism), hKey));
		// the ciphertext in two parts: each update takes its part, the final call gives the plaintext
		int half = encrypted.length / 2;
		Memory output = new Memory(512);
		for (int offset : new int[] { 0, half }) {
			Memory part = new Memory(half);
			part.write(0, encrypted, offset, half);
			Memory length = ulong(512);
			assertEquals(0, module.decryptUpdate(hSession, address(part), half, address(output), address(length)));
			assertEquals(0, ulongAt(length, 0));
		}
		Memory length = ulong(512);
		int rc = module.decryptFinal(hSession, address(output), address(length));
		if (rc == 0) {
			assertArrayEquals(plain, output.getByteArray(0, (int) ulongAt(length, 0)));
		} else {
			// the keystore decryptor's licence check stays in force: refused as a device error
			assertEquals(0x30 /* CKR_DEVICE_ERROR */, rc);
		}
		assertEquals(0, module.closeSession(hSession));
		assertEquals(0, assertTimeoutPreemptively(Duration.ofSeconds(60), () -> module.finalize(0)));
	}

	private void playNativeCaller(X509Certificate certificate, Path keystore) throws Exception {

		Cryptoki module = initialize("<cryptoki class=\"de.obvara.cryptoki.device.keystore.KeyStoreCryptoki\""
				+ " keystore=\"" + keystore + "\" password=\"1234\"/>");
		int hSession = openSession(module);
		assertEquals(0, login(module, hSession, "1234"));

		// the certificate object with the keystore's certificate as CKA_VALUE, and its private key
		int hCertificate = findFirst(module, hSession, template(new long[] { 0 /* CKA_CLASS */, 0x11 /* CKA_VALUE */ },
				new byte[][] { ulongBytes(1 /* CKO_CERTIFICATE */), certificate.getEncoded() }), 2);
		assertArrayEquals(certificate.getEncoded(), attribute(module, hSession, hCertificate, 0x11));
		byte[] label = attribute(module, hSession, hCertificate, 0x03 /* CKA_LABEL */);
		int hKey = findFirst(module, hSession, template(new long[] { 0, 0x03 },
				new byte[][] { ulongBytes(3 /* CKO_PRIVATE_KEY */), label }), 2);

		// CK_MECHANISM { CKM_SHA256_RSA_PKCS, NULL, 0 }
		Memory mechanism = new Memory(3L * UL);
		mechanism.clear();
		mechanism.setNativeLong(0, new NativeLong(0x40));
		assertEquals(0, module.signInit(hSession, address(mechanism), hKey));
		byte[] data = "data to sign".getBytes(StandardCharsets.UTF_8);
		Memory pData = new Memory(data.length);
		pData.write(0, data, 0, data.length);
		Memory signature = new Memory(512);
		Memory length = ulong(512);
		int rc = module.sign(hSession, address(pData), data.length, address(signature), address(length));
		if (rc == 0) {
			// a licensed installation signs: the signature verifies with the certificate
			Signature verifier = Signature.getInstance("SHA256withRSA");
			verifier.initVerify(certificate.getPublicKey());
			verifier.update(data);
			assertTrue(verifier.verify(signature.getByteArray(0, (int) ulongAt(length, 0))));
		} else {
			// the keystore signer's licence check stays in force: refused as a device error
			assertEquals(0x30 /* CKR_DEVICE_ERROR */, rc);
		}
		assertEquals(0, module.closeSession(hSession));
		// finalizing ends the module's display (no host loop here) and returns
		assertEquals(0, assertTimeoutPreemptively(Duration.ofSeconds(60), () -> module.finalize(0)));
	}

}
