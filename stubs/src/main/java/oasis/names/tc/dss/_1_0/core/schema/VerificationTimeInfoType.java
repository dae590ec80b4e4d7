// Stand-in for the OASIS DSS 1.0 core JAXB schema classes (schema type VerificationTimeInfoType).
package oasis.names.tc.dss._1_0.core.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The time a verification refers to.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VerificationTimeInfoType", propOrder = {"verificationTime"})
public class VerificationTimeInfoType {

	// The real class also holds an AdditionalTimeInfo list.
	@XmlElement(name = "VerificationTime", required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar verificationTime;

	public XMLGregorianCalendar getVerificationTime() {
		return verificationTime;
	}

	public void setVerificationTime(XMLGregorianCalendar value) {
		this.verificationTime = value;
	}
}
