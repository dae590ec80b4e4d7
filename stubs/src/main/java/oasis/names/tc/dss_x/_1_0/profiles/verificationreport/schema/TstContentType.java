// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type TstContentType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import oasis.names.tc.dss._1_0.core.schema.TstInfo;

/**
 * Content of a time-stamp token.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TstContentType", propOrder = {"tstInfo"})
public class TstContentType {

	@XmlElement(name = "TstInfo", namespace = "urn:oasis:names:tc:dss:1.0:core:schema")
	protected TstInfo tstInfo;

	public TstInfo getTstInfo() {
		return tstInfo;
	}

	public void setTstInfo(TstInfo value) {
		this.tstInfo = value;
	}
}
