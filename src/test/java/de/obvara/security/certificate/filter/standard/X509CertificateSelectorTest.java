/*
 * Makes self-issued RSA certificates whose key usage always holds digital signature and, on
 * request, non-repudiation. One test serialises an issuer-and-serial selector to its stored text,
 * rebuilds a filter from that text and looks the certificate up in a provider that also holds a
 * second certificate; it then shows a changed serial no longer matches. The other test checks the
 * filters created by usage name and the identity selector against a certificate with and without
 * non-repudiation.
 */
package de.obvara.security.certificate.filter.standard;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreator;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.CertificateUsageFilter;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.extension.common.X509ExtensionKeyUsage;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * A certificate is found again from the selector text stored in preferences (issuer and serial
 * number), and usage filters pick signature certificates.
 */
class X509CertificateSelectorTest {

	/**
	 * Every certificate gets a fresh key pair and a key usage extension, so two calls never yield
	 * the same certificate even with equal names.
	 */
	private static IX509PublicKeyCertificate create(String name, boolean nonRepudiation) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		X509PublicKeyCertificateCreator creator = new X509PublicKeyCertificateCreator();
		creator.setName(name);
		creator.setKeyPair(generator.generateKeyPair());
		X509ExtensionKeyUsage usage = new X509ExtensionKeyUsage();
		usage.addUsageDigitalSignature();
		if (nonRepudiation) {
			usage.addUsageNonRepudiation();
		}
		creator.addExtension(usage);
		return creator.createCertificate();
	}

	@Test
	void storedSelectorFindsCertificate() throws Exception {
		IX509PublicKeyCertificate signer = create("Signer", true);
		IX509PublicKeyCertificate other = create("Other", false);
		// The other certificate comes first, so the lookup only passes if the filter actually
		// rejects it instead of returning the first entry.
		CollectionCertificateProvider provider = new CollectionCertificateProvider(Arrays.asList(other, signer));

		X509CertificateSelector selector = new X509CertificateSelector();
		selector.setIssuer(signer.getIssuerX500Principal());
		selector.setSerialNumber(signer.getSerialNumber());
		String stored = new X509CertificateSelectorSerializer().serialize(selector);
		// assertSame demands the very instance the provider holds, not an equal copy.
		assertSame(signer, CertificateProviderTools.lookupCertificate(provider,
				CertificateFilterTools.createCertificateFilter(stored)));

		// The issuer still matches and only the serial is one higher, so rejection shows the
		// serial is compared as well.
		selector.setSerialNumber(signer.getSerialNumber().add(BigInteger.ONE));
		assertFalse(selector.accept(signer));
	}

	@Test
	void usageFilters() throws Exception {
		IX509PublicKeyCertificate qualified = create("With NR", true);
		IX509PublicKeyCertificate plain = create("Without NR", false);
		CertificateUsageFilter nonRepudiation = CertificateUsageFilter.createFromName("signature_with_nonrepudiation");
		// Only the certificate built with non-repudiation passes this filter; the plain one has
		// digital signature alone.
		assertTrue(nonRepudiation.accept(qualified));
		assertFalse(nonRepudiation.accept(plain));
		// The plain "signature" filter accepts a certificate without non-repudiation, since both
		// kinds carry digital signature.
		assertTrue(CertificateUsageFilter.createFromName("signature").accept(plain));
		assertTrue(new X509CertificateSelectorIdentity(plain).accept(plain));
		// The identity selector accepts only the certificate it was made from, although both carry
		// digital signature usage.
		assertFalse(new X509CertificateSelectorIdentity(plain).accept(qualified));
	}
}
