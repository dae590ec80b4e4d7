package de.obvara.security.device.ais.signer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.obvara.security.device.ais.AisEnvironment;
import de.obvara.stage.security.device.ais.signer.AisOnDemandDigestSignerFactory;
import de.obvara.stage.security.device.ais.signer.AisStaticDigestSignerFactory;
import de.obvara.tools.functor.Args;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import standin.ais.AisServer;

/**
 * Job 18 (AIS): the signer asks the service with what the AIS pages and wizard set: the key entity
 * as scope of the claimed identity, a signature timestamp, and on demand the certificate's
 * distinguished name.
 */
class AisOnDemandSignerTest {

	@Test
	void requestCarriesPageAndWizardSettings() throws Exception {
		List<String> identities = new ArrayList<>();
		AisServer server = new AisServer(0) {
			{
				startServer();
			}

			@Override
			protected Element sign(Document document, Element request) throws GeneralSecurityException, IOException {
				identities.add(request.getElementsByTagNameNS("*", "Name").item(0).getTextContent());
				return super.sign(document, request);
			}
		};
		try {
			AisEnvironment.get().getPreferences().put(AisEnvironment.PREF_SERVICE_ADDRESS, server.getUrl());
			AisEnvironment.get().getPreferences().put(AisEnvironment.PREF_CUSTOMER_NAME, "acme");
			byte[] digestInfo = new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256), new byte[32])
					.getEncoded();
			AisOnDemandSigner signer = (AisOnDemandSigner) new AisOnDemandDigestSignerFactory().createInstance(
					Args.createNamed("keyEntity", "OnDemand", "addTimestamp", "true", "distinguishedName",
							"CN=Erika Muster,C=CH"));
			CMSSignedData cms = new CMSSignedData(signer.basicSign(digestInfo));
			SignerInformation info = cms.getSignerInfos().getSigners().iterator().next();
			assertNotNull(info.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken));
			X509CertificateHolder certificate = (X509CertificateHolder) cms.getCertificates().getMatches(info.getSID())
					.iterator().next();
			assertEquals(new X500Name("CN=Erika Muster,C=CH"), certificate.getSubject());
			signer = (AisOnDemandSigner) new AisStaticDigestSignerFactory().createInstance(Args.createNamed("keyEntity", ""));
			info = new CMSSignedData(signer.basicSign(digestInfo)).getSignerInfos().getSigners().iterator().next();
			assertNull(info.getUnsignedAttributes());
			assertEquals(List.of("acme:OnDemand", "acme"), identities);
		} finally {
			server.stop();
		}
	}
}
