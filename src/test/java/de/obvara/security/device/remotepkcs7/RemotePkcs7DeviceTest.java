package de.obvara.security.device.remotepkcs7;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.remotepkcs7.device.RemotePkcs7Device;
import de.obvara.security.device.remotepkcs7.device.RemotePkcs7DeviceProvider;
import de.obvara.security.device.remotepkcs7.signing.RemotePkcs7Signer;
import de.obvara.stage.security.device.remotepkcs7.app.RemotePkcs7DigestSignerFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.license.LicenseException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.junit.jupiter.api.Test;

import standin.remotepkcs7.RemotePkcs7Server;

/**
 * The stage's remote PKCS#7 signer factory reaches the remote signer's certificates through the
 * device for its "url"; signing through the factory is charged to the signing licence and
 * refused, signing on the device directly gives a signature that verifies.
 */
class RemotePkcs7DeviceTest {

	@Test
	void signsThroughRemoteService() throws Exception {
		// Port 0 lets the server pick a free port, so the factory's "url" must come from getUrl to
		// carry that port.
		RemotePkcs7Server server = RemotePkcs7Server.start(0);
		RemotePkcs7DeviceProvider provider = new RemotePkcs7DeviceProvider();
		// The provider is initialised before the factory runs because the factory reaches the
		// certificates through this provider's device. The finally block unregisters it so later
		// tests do not find a device for a stopped server.
		provider.init();
		try {
			ISigner signer = (ISigner) new RemotePkcs7DigestSignerFactory()
					.createInstance(Args.createNamed("url", server.getUrl()));
			signer.authenticate();
			// the signer's certificate leads the path, whatever order the PKCS#7 set has
			IX509PublicKeyCertificate[] path = signer.getCertificatePath();
			assertEquals(2, path.length);
			assertArrayEquals(server.getSignerCertificate().getEncoded(), path[0].getEncoded());
			assertArrayEquals(server.getCaCertificate().getEncoded(), path[1].getEncoded());
			byte[] data = "document".getBytes(StandardCharsets.UTF_8);
			// The signer takes a DER DigestInfo: the algorithm and the SHA-256 hash of the data,
			// not the data itself. This algorithm identifier has no NULL parameters.
			byte[] digestInfo = new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256),
					MessageDigest.getInstance("SHA-256").digest(data)).getEncoded();
			// the factory's signer is charged to the signing licence, which this machine does not hold
			SecurityApplicationException refused = assertThrows(SecurityApplicationException.class,
					() -> signer.sign(digestInfo));
			assertTrue(refused.getCause() instanceof LicenseException);

			// The first listed device is taken as the one for this server. Signing on it directly
			// does not pass through the factory's licence check.
			RemotePkcs7Device device = provider.listDevices(null).next();
			RemotePkcs7Signer direct = new RemotePkcs7Signer(device);
			direct.authenticate();
			byte[] signature = direct.sign(digestInfo);
			direct.deauthenticate();
			// SHA256withRSA hashes the data again and checks it against the signed DigestInfo, so
			// the whole DigestInfo must have been signed unchanged.
			Signature verifier = Signature.getInstance("SHA256withRSA");
			verifier.initVerify(server.getSignerCertificate().getPublicKey());
			verifier.update(data);
			assertTrue(verifier.verify(signature));
		} finally {
			DeviceProviderRegistry.get().unregisterDeviceProvider(provider);
			server.stop();
		}
	}
}
