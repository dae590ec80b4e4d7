// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type ValidityPeriodType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Validity period of a certificate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValidityPeriodType", propOrder = {"notBefore", "notAfter"})
public class ValidityPeriodType {

	@XmlElement(name = "NotBefore", required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar notBefore;

	@XmlElement(name = "NotAfter", required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar notAfter;

	public XMLGregorianCalendar getNotBefore() {
		return notBefore;
	}

	public void setNotBefore(XMLGregorianCalendar value) {
		this.notBefore = value;
	}

	public XMLGregorianCalendar getNotAfter() {
		return notAfter;
	}

	public void setNotAfter(XMLGregorianCalendar value) {
		this.notAfter = value;
	}
}
