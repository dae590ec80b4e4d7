/*
 * Decodes every CommitmentTypeIndication element of the signed data-object properties into one
 * attribute. It holds one commitment indication per element, built from the object identifier in
 * that element's CommitmentTypeId child.
 */
package de.obvara.security.method.xml.attributes;

import de.obvara.security.method.xml.marshalling.XMLDSigMarshaller;
import de.obvara.security.signature.attribute.ICommitmentTypeIndicationAttribute;
import de.obvara.security.signature.attribute.impl.CommitmentTypeIndicationAttribute;
import de.obvara.security.signature.policy.CommitmentTypeIndication;
import de.obvara.security.signature.policy.ICommitmentTypeIndication;
import de.obvara.tools.dom.DOMTools;

import java.io.IOException;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A decoder for the CommitmentTypeIndication attribute.
 * 
 */
public class CommitmentTypeIndicationAttributeDecoder extends
		CommonXMLAttributeDecoder {
	/**
	 * Resolves to SignedProperties/SignedDataObjectProperties/CommitmentTypeIndication, relative
	 * to QualifyingProperties.
	 */
	private static final String NODE_PATH = QualifyingProperties.SIGNED_PROPERTIES
			+ "/" + QualifyingProperties.SIGNED_DATA_OBJECT_PROPERTIES
			+ "/CommitmentTypeIndication";

	@Override
	protected ICommitmentTypeIndicationAttribute decodeAttribute(
			List<Element> nodes) throws IOException {
		ICommitmentTypeIndication[] indications = new ICommitmentTypeIndication[nodes
				.size()];
		int i = 0;
		for (Element node : nodes) {
			{ // commitmentType id
				// The loop variable is reused for the CommitmentTypeId child. The array is filled
				// in list order, so two indication elements give a two-entry array with index 0
				// for the first.
				node = DOMTools.getElement(node, "CommitmentTypeId");
				String oid = XMLDSigMarshaller.get().decodeObjectIdentifier(
						node);
				ICommitmentTypeIndication commitment = new CommitmentTypeIndication(
						oid);
				indications[i++] = commitment;
			}

			// only the commitment type id is decoded
		}

		return new CommitmentTypeIndicationAttribute(indications);
	}

	@Override
	public String getNodePath() {
		return NODE_PATH;
	}

	@Override
	public String getOID() {
		return "1.2.840.113549.1.9.16.2.16";
	}
}
