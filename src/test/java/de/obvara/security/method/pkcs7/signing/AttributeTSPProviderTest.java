/*
 * Checks that signing with a "timestampDevice" argument naming aisTimestampDeviceFactory adds a
 * signature timestamp token as an unsigned attribute. The token's message imprint must be the
 * digest of the CMS signature value. Each test points the AIS preferences at a local AisServer
 * before initialising the AisTimestampDeviceProvider. In finally it unregisters the provider and
 * stops the server. The first test signs a file through the PKCS#7 document signer and also has
 * openssl verify the token. The second signs a bare hash and a PDF through a signer that reports
 * itself as not basic.
 */
package de.obvara.security.method.pkcs7.signing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.rentatix.document.pdf.PDFDocumentType;
import com.rentatix.security.method.pdf.signing.PDFDocumentSignerFactory;
import com.rentatix.security.method.pkcs7.signing.PKCS7DocumentSignerFactory;
import com.rentatix.security.method.pkcs7.signing.PKCS7SignerFactory;

import de.obvara.document.common.DocumentTools;
import de.obvara.security.TestKeys;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.ais.AisEnvironment;
import de.obvara.security.device.ais.timestamp.AisTimestampDeviceProvider;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureContainer;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.preferences.PreferencesFactory;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ais.AisServer;

/**
 * A CMS signature of the PKCS#7 document signer gets the signature timestamp of
 * the AIS timestamp device (named by the signer arg "timestampDevice") over its signature value as
 * unsigned attribute; openssl accepts the token. So do the CMS of a hash (signBytes) and of a PDF
 * made by a signer above the basic level (as AIS).
 */
class AttributeTSPProviderTest {

	@Test
	void signatureGetsTimestamp(@TempDir Path dir) throws Exception {
		// A fresh preferences file in the temp dir receives the AIS address and customer name
		// written next.
		PreferencesFactory.set(new PreferencesFactory(dir.resolve("preferences.xml").toFile()));
		// Started with port 0; its getUrl is what the preferences receive, so the timestamp device
		// is pointed at this server.
		AisServer ais = AisServer.start(0);
		AisEnvironment.get().getPreferences().put(AisEnvironment.PREF_SERVICE_ADDRESS, ais.getUrl());
		AisEnvironment.get().getPreferences().put(AisEnvironment.PREF_CUSTOMER_NAME, "test");
		AisTimestampDeviceProvider provider = new AisTimestampDeviceProvider();
		// The provider is initialised only after the AIS preferences are in place. It is
		// unregistered again in finally so it does not stay in the device registry after the test.
		provider.init();
		try {
			KeyPair pair = TestKeys.rsa();
			X509Certificate jdkCertificate = TestKeys.selfSigned("CN=CMS", pair);
			byte[] content = "content to sign".getBytes(StandardCharsets.UTF_8);
			Path file = Files.write(dir.resolve("content.txt"), content);
			// The document signer gets the file as document and a raw key signer as digestSigner.
			// As timestampDevice it gets named args whose factory selects the device. It returns a
			// container whose locator names the written CMS file.
			PKCS7SignatureContainer signature = (PKCS7SignatureContainer) FunctorTools.perform(
					PKCS7DocumentSignerFactory.ID, Args.createNamed("document",
					DocumentTools.createDocument(new FileLocator(file.toFile())), "digestSigner",
					TestKeys.rawSigner(pair.getPrivate(), jdkCertificate), "timestampDevice",
					Args.createNamed("factory", "aisTimestampDeviceFactory")));
			byte[] cms = Files.readAllBytes(Path.of(signature.getLocator().getFullName()));

			// The CMS is detached, so the content has to be supplied again for verification.
			SignerInformation info = new CMSSignedData(new CMSProcessableByteArray(content), cms).getSignerInfos()
					.getSigners().iterator().next();
			assertTrue(info.verify(new JcaSimpleSignerInfoVerifierBuilder().build(jdkCertificate)));
			// The token is stored among the unsigned attributes of the signer info, under the
			// signature timestamp token attribute id.
			Attribute attribute = info.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
			assertNotNull(attribute);
			TimeStampToken token = new TimeStampToken(ContentInfo.getInstance(attribute.getAttrValues().getObjectAt(0)));
			// The imprint must be the SHA-256 digest of the signature value itself, not of the
			// content; that is what makes it a signature timestamp.
			assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(info.getSignature()),
					token.getTimeStampInfo().getMessageImprintDigest());
			// openssl accepts the token over the signature value, trusting the stand-in's CA
			assumeTrue(new File("/usr/bin/openssl").canExecute(), "no openssl");
			// Without an executable openssl the test ends here as skipped, after the in-process
			// checks have passed. Otherwise the token, the signature value and the server's CA
			// certificate are written as files for openssl.
			Files.write(dir.resolve("token.der"), token.getEncoded());
			Files.write(dir.resolve("signature.bin"), info.getSignature());
			// The PEM is the MIME Base64 of the DER encoding, with line breaks every 76
			// characters, between the certificate armour lines.
			Files.writeString(dir.resolve("ca.pem"), "-----BEGIN CERTIFICATE-----\n"
					+ Base64.getMimeEncoder().encodeToString(ais.getCaCertificate().getEncoded()) + "\n-----END CERTIFICATE-----\n");
			// openssl ts -verify hashes the -data file and compares the result with the token's
			// imprint. The process runs in the temp dir so the relative file names resolve, and
			// stderr is merged into the captured output.
			Process openssl = new ProcessBuilder("openssl", "ts", "-verify", "-in", "token.der", "-token_in", "-data",
					"signature.bin", "-CAfile", "ca.pem").directory(dir.toFile()).redirectErrorStream(true).start();
			String output = new String(openssl.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			// Exit code 0 is the pass signal; the captured openssl output becomes the failure
			// message.
			assertEquals(0, openssl.waitFor(), output);
		} finally {
			DeviceProviderRegistry.get().unregisterDeviceProvider(provider);
			ais.stop();
		}
	}

	/**
	 * Covers signers whose sign call returns a complete detached CMS instead of a raw signature
	 * value. The timestamp must still end up in that CMS, both when signing a hash with
	 * PKCS7SignerFactory and when signing a PDF.
	 */
	@Test
	void serviceSignatureGetsTimestamp(@TempDir Path dir) throws Exception {
		PreferencesFactory.set(new PreferencesFactory(dir.resolve("preferences.xml").toFile()));
		AisServer ais = AisServer.start(0);
		AisEnvironment.get().getPreferences().put(AisEnvironment.PREF_SERVICE_ADDRESS, ais.getUrl());
		AisEnvironment.get().getPreferences().put(AisEnvironment.PREF_CUSTOMER_NAME, "test");
		AisTimestampDeviceProvider provider = new AisTimestampDeviceProvider();
		provider.init();
		try {
			KeyPair pair = TestKeys.rsa();
			// The proxy below delegates every method except isBasic and sign to this raw signer.
			// Its sign decodes the passed bytes as a digest and returns the bytes of a detached
			// CMS that PKCS7Signer makes around the raw signer.
			ISigner raw = TestKeys.rawSigner(pair.getPrivate(), TestKeys.selfSigned("CN=Service", pair));
			// as AIS: not basic, answers the digest with a detached CMS
			ISigner service = (ISigner) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ISigner.class },
					(proxy, method, args) -> "isBasic".equals(method.getName()) ? Boolean.FALSE : "sign".equals(method.getName())
							? new PKCS7Signer(raw).sign(DigestTools.decode((byte[]) args[0])).getBytes() : method.invoke(raw, args));
			Args device = Args.createNamed("factory", "aisTimestampDeviceFactory");
			// Signs the SHA-256 hash of one zero byte; the returned container's bytes are the CMS
			// checked by assertTimestamp.
			PKCS7SignatureContainer cms = (PKCS7SignatureContainer) FunctorTools.perform(PKCS7SignerFactory.ID, Args.createNamed(
					"hash", MessageDigest.getInstance("SHA-256").digest(new byte[1]), "digestSigner", service, "timestampDevice", device));
			assertTimestamp(cms.getBytes());
			Path pdf = dir.resolve("doc.pdf");
			// A one-page empty PDF is enough input for the PDF signer.
			try (PDDocument doc = new PDDocument()) {
				doc.addPage(new PDPage());
				doc.save(pdf.toFile());
			}
			FunctorTools.perform(PDFDocumentSignerFactory.ID, Args.createNamed("document", new PDFDocumentType().createFromLocator(
					new FileLocator(pdf.toFile()), null), "digestSigner", service, "timestampDevice", device, "destination",
					new FileLocator(dir.resolve("signed.pdf").toFile())));
			// The PDF signer wrote its output to the destination locator given above, so the
			// signed file is read back from there.
			byte[] signed = Files.readAllBytes(dir.resolve("signed.pdf"));
			try (PDDocument doc = PDDocument.load(signed)) {
				// getContents uses the signature's byte range to cut the embedded CMS out of the
				// whole file bytes; that CMS must carry the timestamp too.
				assertTimestamp(doc.getSignatureDictionaries().get(0).getContents(signed));
			}
		} finally {
			DeviceProviderRegistry.get().unregisterDeviceProvider(provider);
			ais.stop();
		}
	}

	/**
	 * Takes the first signer info of a CMS and decodes its signature timestamp token. It checks
	 * the imprint against the signature value hashed with the algorithm the token itself names, so
	 * a timestamp with any imprint digest passes.
	 */
	private static void assertTimestamp(byte[] cms) throws Exception {
		SignerInformation info = new CMSSignedData(cms).getSignerInfos().getSigners().iterator().next();
		Attribute attribute = info.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
		TimeStampToken token = new TimeStampToken(ContentInfo.getInstance(attribute.getAttrValues().getObjectAt(0)));
		// The imprint algorithm OID string is used directly as the MessageDigest algorithm name.
		assertArrayEquals(MessageDigest.getInstance(token.getTimeStampInfo().getMessageImprintAlgOID().getId())
				.digest(info.getSignature()), token.getTimeStampInfo().getMessageImprintDigest());
	}
}
