// Stand-in for the OASIS DSS 1.0 core JAXB schema classes (element InputDocuments).
package oasis.names.tc.dss._1_0.core.schema;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The documents or document hashes to sign.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"documentOrTransformedDataOrDocumentHash"})
@XmlRootElement(name = "InputDocuments")
public class InputDocuments {

	// Maps only DocumentHash; the real class also maps Document, TransformedData and Other.
	@XmlElements({
		@XmlElement(name = "DocumentHash", type = DocumentHash.class)
	})
	protected List<Object> documentOrTransformedDataOrDocumentHash;

	/**
	 * Live list of the DocumentOrTransformedDataOrDocumentHash elements, created on first use.
	 */
	public List<Object> getDocumentOrTransformedDataOrDocumentHash() {
		if (documentOrTransformedDataOrDocumentHash == null) {
			documentOrTransformedDataOrDocumentHash = new ArrayList<Object>();
		}
		return documentOrTransformedDataOrDocumentHash;
	}
}
