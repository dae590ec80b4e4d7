// Stand-in for the remote-signing service (AIS) JAXB schema classes (element CertificateRequest).
package ch.dorvovex.ais._1_0.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Optional input of the on-demand profile: the distinguished name of the certificate to issue
 * and the step-up authorisation (a phone confirming a message).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"distinguishedName", "stepUpAuthorisation"})
@XmlRootElement(name = "CertificateRequest")
public class CertificateRequest {

	/**
	 * The step-up authorisation by phone.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"phone"})
	public static class StepUpAuthorisation {

		/**
		 * The phone number, the message it shows and the message's language.
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"msisdn", "message", "language"})
		public static class Phone {

			@XmlElement(name = "MSISDN", required = true)
			protected String msisdn;

			@XmlElement(name = "Message", required = true)
			protected String message;

			@XmlElement(name = "Language", required = true)
			protected String language;

			public void setMSISDN(String value) {
				this.msisdn = value;
			}

			public void setMessage(String value) {
				this.message = value;
			}

			public void setLanguage(String value) {
				this.language = value;
			}
		}

		@XmlElement(name = "Phone")
		protected Phone phone;

		public void setPhone(Phone value) {
			this.phone = value;
		}
	}

	@XmlElement(name = "DistinguishedName")
	protected String distinguishedName;

	@XmlElement(name = "StepUpAuthorisation")
	protected StepUpAuthorisation stepUpAuthorisation;

	public void setDistinguishedName(String value) {
		this.distinguishedName = value;
	}

	public void setStepUpAuthorisation(StepUpAuthorisation value) {
		this.stepUpAuthorisation = value;
	}
}
