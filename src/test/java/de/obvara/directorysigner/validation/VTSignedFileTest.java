/*
 * Writes an XFile container with one wildcard child through XFileTools and parses it back. Also
 * signs a file with VTSignedFile, using proxies for the certificate and the signer, and checks the
 * detached CMS signature with Bouncy Castle before and after the file's content changes. The
 * signer proxy applies raw RSA to the bytes it is given.
 */
package de.obvara.directorysigner.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.directorysigner.xfile.EnumType;
import de.obvara.directorysigner.xfile.XFile;
import de.obvara.directorysigner.xfile.XFileTools;
import de.obvara.security.TestKeys;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.Signature;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableFile;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A sealed file carries a detached CMS signature made by the digest signer, which
 * verifies over the file and no longer after a change; container declarations read back as
 * written.
 */
class VTSignedFileTest {

	@TempDir
	Path dir;

	@Test
	void containerDeclarationsReadBack() throws Exception {
		XFile container = new XFile();
		XFile child = new XFile();
		// The "*" in the name is what back.isWildcard() is expected to report.
		child.setName("lib/*.jar");
		child.setType(EnumType.FILE);
		child.setRequired(true);
		child.setSigned(false);
		container.addComponent(child);
		File file = dir.resolve("container.desc").toFile();
		XFileTools.serializeXFile(container, file);
		// The container holds one child, so component 0 is the one written.
		XFile back = XFileTools.parseXFile(file).getComponents()[0];
		assertEquals("lib/*.jar", back.getName());
		assertTrue(back.getType() == EnumType.FILE && back.isRequired() && !back.isSigned() && back.isWildcard());
	}

	@Test
	void detachedSignatureCoversTheFile() throws Exception {
		KeyPair keyPair = TestKeys.rsa();
		byte[] encoded = TestKeys.selfSigned("CN=sealer", keyPair).getEncoded();
		// The certificate proxy answers only getEncoded; every other method returns null.
		IX509PublicKeyCertificate certificate = (IX509PublicKeyCertificate) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { IX509PublicKeyCertificate.class },
				(proxy, method, args) -> "getEncoded".equals(method.getName()) ? encoded : null);
		// a digest signer as the keystore signer is one: raw RSA over the DigestInfo handed in
		ISigner signer = (ISigner) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ISigner.class },
				(proxy, method, args) -> {
					// Dispatch is by method name; unknown methods return null.
					switch (method.getName()) {
					case "getCertificatePath":
						return new IX509PublicKeyCertificate[] { certificate };
					case "getHashAlgorithmName":
						return "SHA256";
					case "sign":
						// No hashing here: the bytes passed to sign are padded and signed as
						// given.
						Signature signature = Signature.getInstance("NONEwithRSA");
						signature.initSign(keyPair.getPrivate());
						signature.update((byte[]) args[0]);
						return signature.sign();
					default:
						return null;
					}
				});
		File file = dir.resolve("id.txt").toFile();
		Files.write(file.toPath(), "1234".getBytes());
		VTSignedFile signedFile = new VTSignedFile(file);
		// Writes the detached signature that getSignatureFile returns.
		signedFile.sign(signer);

		assertTrue(verifies(signedFile));
		// The file digest uses the hash name the signer reported.
		assertEquals("SHA256", signedFile.getFileDigest().getAlgorithmName());
		// Same length and one changed character: only the content digest can reveal it.
		Files.write(file.toPath(), "1235".getBytes());
		assertFalse(verifies(signedFile));
	}

	private static boolean verifies(VTSignedFile signedFile) throws Exception {
		// Detached signature: the content is read from the file on disk on each call, so the later
		// change is seen.
		CMSSignedData data = new CMSSignedData(new CMSProcessableFile(signedFile.getFile()),
				Files.readAllBytes(signedFile.getSignatureFile().toPath()));
		// Only the first signer is checked.
		SignerInformation info = data.getSignerInfos().getSigners().iterator().next();
		// The signing certificate is taken from the CMS data by the signer's identifier.
		X509CertificateHolder certificate = (X509CertificateHolder) data.getCertificates().getMatches(info.getSID())
				.iterator().next();
		try {
			return info.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate));
		} catch (CMSSignerDigestMismatchException e) {
			return false;
		}
	}

}
