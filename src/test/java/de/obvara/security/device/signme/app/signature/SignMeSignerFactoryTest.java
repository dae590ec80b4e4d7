package de.obvara.security.device.signme.app.signature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.signme.processor.SignMeDigestSignerFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.MessageDigest;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.junit.jupiter.api.Test;

import standin.signme.SignMeServer;

/**
 * The stage's sign-me signer factory, pointed at the stand-in service, finds the principal of the
 * user named in the args when no signer identifier is given; its signer is charged to the signing
 * licence and refused. A user without tokens has no principal.
 */
class SignMeSignerFactoryTest {

	@Test
	void createsSignerForUserWithoutSignerIdentifier() throws Exception {
		SignMeServer server = SignMeServer.start(0);
		try {
			// Only "alice" gets a signer. "bob" is never added, and that is why the second lookup
			// finds no principal.
			server.addSigner("alice", "alice@example.org");
			// No signer identifier is among the args, so the factory has to find the principal
			// from "username".
			IArgs args = Args.createNamed("serviceAddress", server.getEndpoint(), "partnerUsername",
					SignMeServer.DEFAULT_PARTNER_USERNAME, "partnerPassword", SignMeServer.DEFAULT_PARTNER_PASSWORD,
					"partnerRole", SignMeServer.DEFAULT_PARTNER_ROLE, "username", "alice");
			SignMeSigner signer = (SignMeSigner) new SignMeDigestSignerFactory().createInstance(args);
			assertEquals("alice", signer.getPrincipal().getUsername());
			// Here the algorithm identifier carries explicit NULL parameters.
			byte[] digestInfo = new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE),
					MessageDigest.getInstance("SHA-256").digest("document".getBytes())).getEncoded();
			SecurityApplicationException refused = assertThrows(SecurityApplicationException.class,
					() -> signer.sign(digestInfo));
			assertTrue(refused.getCause() instanceof LicenseException, String.valueOf(refused.getCause()));

			// The same args are reused and only the username is replaced, so the failure comes
			// from the user alone.
			args.put("username", "bob");
			ObjectCreationException none = assertThrows(ObjectCreationException.class,
					() -> new SignMeDigestSignerFactory().createInstance(args));
			// The cause is matched on its text, so rewording "no principal found" breaks this
			// assertion.
			assertTrue(String.valueOf(none.getCause()).contains("no principal found"), String.valueOf(none.getCause()));
		} finally {
			server.stop();
		}
	}
}
