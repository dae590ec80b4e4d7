/*
 * A signed data object property that writes one CommitmentTypeIndication per commitment into the
 * container the parent supplier gives. Each indication holds the commitment's object identifier in
 * CommitmentTypeId and an empty AllSignedDataObjects, so it applies to every signed data object.
 * The commitments are copied on the way in and on the way out, so later changes to either
 * collection do not change what is written.
 */
package de.obvara.security.method.xades.properties;

import de.obvara.security.method.xades.marshalling.XAdESMarshaller;
import de.obvara.security.signature.policy.ICommitmentTypeIndication;
import de.obvara.tools.dom.DOMTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Supplier;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes a XAdES CommitmentTypeIndication per commitment, each for all signed
 * data objects.
 */
public class CommitmentTypeIndicationPropertyProvider extends CommonQualifyingPropertyProvider {

	private final Collection<ICommitmentTypeIndication> commitments;

	public CommitmentTypeIndicationPropertyProvider(
			Collection<ICommitmentTypeIndication> commitments) {
		// Signed property, and a data object property rather than a signature property.
		super(true, false);
		// The copy fixes the commitments at construction; a null collection fails here with a
		// NullPointerException.
		this.commitments = new ArrayList<ICommitmentTypeIndication>(commitments);
	}

	public Collection<ICommitmentTypeIndication> getCommitments() {
		return new ArrayList<ICommitmentTypeIndication>(commitments);
	}

	@Override
	public void marshal(XMLSignatureFactory factory, DOMSignContext context, Supplier<Node> parent)
			throws MarshalException {
		for (ICommitmentTypeIndication commitment : commitments) {
			// The parent is fetched per commitment; with no commitments parent.get is never
			// called, so no container is requested.
			Element indication = DOMTools.createChild(context, parent.get(), XMLNS_132,
					"CommitmentTypeIndication"); //$NON-NLS-1$
			Element id = DOMTools.createChild(context, indication, XMLNS_132, "CommitmentTypeId"); //$NON-NLS-1$
			// The identifier is written through the XAdES marshaller, so its layout is the same as
			// for other object identifiers, such as the policy id.
			XAdESMarshaller.get().marshalObjectIdentifierType(context, id, commitment.getOID());
			DOMTools.createChild(context, indication, XMLNS_132, "AllSignedDataObjects"); //$NON-NLS-1$
		}
	}

}
