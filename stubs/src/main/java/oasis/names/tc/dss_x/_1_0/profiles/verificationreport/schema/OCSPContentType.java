// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type OCSPContentType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Content of an OCSP response.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OCSPContentType", propOrder = {"version", "responderID", "producedAt", "responses", "responseExtensions"})
public class OCSPContentType {

	@XmlElement(name = "Version", required = true)
	protected BigInteger version;

	@XmlElement(name = "ResponderID", required = true)
	protected String responderID;

	@XmlElement(name = "producedAt", required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar producedAt;

	@XmlElement(name = "Responses", required = true)
	protected OCSPContentType.Responses responses;

	@XmlElement(name = "responseExtensions")
	protected ExtensionsType responseExtensions;

	public BigInteger getVersion() {
		return version;
	}

	public void setVersion(BigInteger value) {
		this.version = value;
	}

	public String getResponderID() {
		return responderID;
	}

	public void setResponderID(String value) {
		this.responderID = value;
	}

	public XMLGregorianCalendar getProducedAt() {
		return producedAt;
	}

	public void setProducedAt(XMLGregorianCalendar value) {
		this.producedAt = value;
	}

	public OCSPContentType.Responses getResponses() {
		return responses;
	}

	public void setResponses(OCSPContentType.Responses value) {
		this.responses = value;
	}

	public ExtensionsType getResponseExtensions() {
		return responseExtensions;
	}

	public void setResponseExtensions(ExtensionsType value) {
		this.responseExtensions = value;
	}

	/**
	 * The single responses.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"singleResponse"})
	public static class Responses {

		@XmlElement(name = "SingleResponse")
		protected List<SingleResponseType> singleResponse;

		/**
		 * Live list of the SingleResponse elements, created on first use.
		 */
		public List<SingleResponseType> getSingleResponse() {
			if (singleResponse == null) {
				singleResponse = new ArrayList<SingleResponseType>();
			}
			return singleResponse;
		}
	}
}
