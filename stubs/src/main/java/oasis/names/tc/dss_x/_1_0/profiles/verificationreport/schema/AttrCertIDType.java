// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type AttrCertIDType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import java.math.BigInteger;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Identifier of an attribute certificate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttrCertIDType", propOrder = {"holder", "issuer", "serialNumber"})
public class AttrCertIDType {

	@XmlElement(name = "Holder", required = true)
	protected EntityType holder;

	@XmlElement(name = "Issuer", required = true)
	protected EntityType issuer;

	@XmlElement(name = "SerialNumber", required = true)
	protected BigInteger serialNumber;

	public EntityType getHolder() {
		return holder;
	}

	public void setHolder(EntityType value) {
		this.holder = value;
	}

	public EntityType getIssuer() {
		return issuer;
	}

	public void setIssuer(EntityType value) {
		this.issuer = value;
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(BigInteger value) {
		this.serialNumber = value;
	}
}
