// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type UnsignedSignaturePropertiesType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

/**
 * Unsigned signature properties, in document order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UnsignedSignaturePropertiesType", propOrder = {"counterSignatureOrSignatureTimeStampOrCompleteCertificateRefs"})
public class UnsignedSignaturePropertiesType {

	// Maps only SignatureTimeStamp, while the generated class declares a reference for each
	// property the list name covers.
	@XmlElementRefs({
		@XmlElementRef(name = "SignatureTimeStamp", namespace = "urn:oasis:names:tc:dss-x:1.0:profiles:verificationreport:schema#", type = JAXBElement.class, required = false)
	})
	protected List<Object> counterSignatureOrSignatureTimeStampOrCompleteCertificateRefs;

	/**
	 * Live list of the CounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs elements, created on first use.
	 */
	public List<Object> getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs() {
		if (counterSignatureOrSignatureTimeStampOrCompleteCertificateRefs == null) {
			counterSignatureOrSignatureTimeStampOrCompleteCertificateRefs = new ArrayList<Object>();
		}
		return counterSignatureOrSignatureTimeStampOrCompleteCertificateRefs;
	}
}
