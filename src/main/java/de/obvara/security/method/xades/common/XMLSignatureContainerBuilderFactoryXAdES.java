/*
 * Prepares an XML signature builder for XAdES baseline signing. After the parent preparation, it
 * registers one XAdES callback on the builder and adds property providers in a fixed order:
 * signing time, a signing certificate variant chosen by the args, optional policy, commitment and
 * signer role, and finally a signature timestamp. A policy in the args also installs a policy
 * reviewer on the builder.
 */
package de.obvara.security.method.xades.common;

import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.method.ades.AdESSignerTools;
import de.obvara.security.method.xades.properties.CommitmentTypeIndicationPropertyProvider;
import de.obvara.security.method.xades.properties.SignaturePolicyIdentifierPropertyProvider;
import de.obvara.security.method.xades.properties.SignatureTimeStampPropertyProvider;
import de.obvara.security.method.xades.properties.SignerRoleV2PropertyProvider;
import de.obvara.security.method.xades.properties.SigningCertificatePropertyProvider;
import de.obvara.security.method.xades.properties.SigningCertificateV2PropertyProvider;
import de.obvara.security.method.xades.properties.SigningTimePropertyProvider;
import de.obvara.security.method.xades.signing.XAdESSignatureContainerBuilderCallback;
import de.obvara.security.method.xml.signing.CommonXMLSignatureContainerBuilderFactory;
import de.obvara.security.method.xml.signing.XMLSignatureContainerBuilder;
import de.obvara.security.method.xml.signing.XMLSignerTools;
import de.obvara.security.signature.policy.ICommitmentTypeIndication;
import de.obvara.security.signature.policy.IPolicyReference;
import de.obvara.security.signature.policy.SignaturePolicyValidator;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Collection;

public class XMLSignatureContainerBuilderFactoryXAdES extends
		CommonXMLSignatureContainerBuilderFactory {

	/**
	 * Created lazily on the first get call and reused afterwards; the subclass keeps its own
	 * separate field, so this get never returns a subclass instance.
	 */
	private static XMLSignatureContainerBuilderFactoryXAdES INSTANCE = null;

	public static XMLSignatureContainerBuilderFactoryXAdES get() {
		if (INSTANCE == null) {
			INSTANCE = new XMLSignatureContainerBuilderFactoryXAdES();
		}
		return INSTANCE;
	}

	public String getLabel() {
		return "XAdES Baseline";
	}

	@Override
	protected void prepareXMLSigner(XMLSignatureContainerBuilder builder,
			IArgs args) throws ObjectCreationException {
		super.prepareXMLSigner(builder, args);
		XAdESSignatureContainerBuilderCallback xadesCallback = new XAdESSignatureContainerBuilderCallback();
		builder.addCallback(xadesCallback);
		xadesCallback.addPropertyProvider(new SigningTimePropertyProvider());
		// When the args select ETSI 119 132, the first SigningCertificate provider is used; in
		// every other case the V2 provider is used.
		if (XMLSignerTools.isETSI_119_132(args)) {
			xadesCallback
					.addPropertyProvider(new SigningCertificatePropertyProvider());
		} else {
			xadesCallback
					.addPropertyProvider(new SigningCertificateV2PropertyProvider());
		}
		IPolicyReference policyReference = AdESSignerTools
				.getSignaturePolicy(args);
		// With no policy, neither the policy property nor a reviewer is set, and the builder keeps
		// whatever reviewer it already had.
		if (policyReference != null) {
			xadesCallback
					.addPropertyProvider(new SignaturePolicyIdentifierPropertyProvider(
							policyReference));
			builder.setSignatureReviewer(SignaturePolicyValidator
					.create(policyReference));
		}
		ICommitmentTypeIndication commitment = XMLSignerTools
				.getCommitmentTypeIndication(args);
		if (commitment != null) {
			// Only one indication is read from the args, so it is wrapped in a one-element
			// collection to fit the provider.
			Collection<ICommitmentTypeIndication> commitments = ListTools
					.with(commitment);
			xadesCallback
					.addPropertyProvider(new CommitmentTypeIndicationPropertyProvider(
							commitments));
		}
		Collection attributeCertificates = XMLSignerTools
				.getAttributeCertificates(args);
		// getAttributeCertificates has to return a non-null collection here, because the result is
		// dereferenced without a check.
		if (!attributeCertificates.isEmpty()) {
			xadesCallback
					.addPropertyProvider(new SignerRoleV2PropertyProvider(
							attributeCertificates));
		}
		ITimestampCreator timestampCreator = AdESSignerTools
				.getTimestampCreator(args);
		// The timestamp provider is added on every call, whatever creator the args yield.
		xadesCallback
				.addPropertyProvider(new SignatureTimeStampPropertyProvider(
						timestampCreator));
	}

}
