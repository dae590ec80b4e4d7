// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type EntityType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import org.w3._2000._09.xmldsig.X509IssuerSerialType;

/**
 * An entity named by base certificate and/or name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EntityType", propOrder = {"baseCertificateID", "name"})
public class EntityType {

	@XmlElement(name = "BaseCertificateID")
	protected X509IssuerSerialType baseCertificateID;

	@XmlElement(name = "Name")
	protected String name;

	public X509IssuerSerialType getBaseCertificateID() {
		return baseCertificateID;
	}

	public void setBaseCertificateID(X509IssuerSerialType value) {
		this.baseCertificateID = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}
}
