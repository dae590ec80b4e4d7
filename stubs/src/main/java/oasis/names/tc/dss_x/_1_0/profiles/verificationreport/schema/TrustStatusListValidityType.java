// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type TrustStatusListValidityType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import org.etsi.uri._02231.v2_.TSLSchemeInformationType;

/**
 * Validity of a trust-service status list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TrustStatusListValidityType", propOrder = {"schemeInformation"})
public class TrustStatusListValidityType {

	@XmlElement(name = "SchemeInformation")
	protected TSLSchemeInformationType schemeInformation;

	@XmlAttribute(name = "TSLTag")
	protected String tslTag;

	public TSLSchemeInformationType getSchemeInformation() {
		return schemeInformation;
	}

	public void setSchemeInformation(TSLSchemeInformationType value) {
		this.schemeInformation = value;
	}

	public String getTSLTag() {
		return tslTag;
	}

	public void setTSLTag(String value) {
		this.tslTag = value;
	}
}
