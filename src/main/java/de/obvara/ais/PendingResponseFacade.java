/*
 * Reads a SignResponse as a pending answer. Construction succeeds only if the base checks pass and
 * the result major is the asynchronous Pending code; otherwise it throws ResultException or
 * ResponseInvalidException. AisSyncAsyncClient relies on that throw to tell a pending reply from a
 * final one. On success the facade exposes the consent URL, which may be null, and the response ID
 * that later pending requests carry.
 */
package de.obvara.ais;

import ch.dorvovex.ais._1_0.schema.StepUpAuthorisationInfoType;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import oasis.names.tc.dss._1_0.core.schema.AnyType;
import oasis.names.tc.dss._1_0.core.schema.SignResponse;

import org.w3c.dom.Element;

public class PendingResponseFacade extends BaseResponseFacade {

	private static final QName _ConsentURL_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema", "ConsentURL");

	private static final QName _StepUpAuthorisationInfo_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema",
			"StepUpAuthorisationInfo");

	private String consentUrl;

	private String responseID;

	public PendingResponseFacade(SignResponse response) {
		super(response);
		// default check for "pending"
		expectResultMajor("urn:oasis:names:tc:dss:1.0:profiles:asynchronousprocessing:resultmajor:Pending");
		// initialize known optional elements
		initializeConsentUrl();
		initializeResponseID();
	}

	public String getConsentUrl() {
		return consentUrl;
	}

	public String getResponseID() {
		return responseID;
	}

	protected void initializeConsentUrl() {
		final AnyType optionalOutputs = oasisResponse.getOptionalOutputs();
		if (optionalOutputs == null) {
			throw new ResponseInvalidException();
		}
		for (Object any : optionalOutputs.getAny()) {
			// Only the first StepUpAuthorisationInfo element is examined. If it holds no
			// ConsentURL, the URL stays null instead of failing.
			if (any instanceof JAXBElement && _StepUpAuthorisationInfo_QNAME.equals(((JAXBElement) any).getName())) {
				StepUpAuthorisationInfoType stepUpInfo = (StepUpAuthorisationInfoType) ((JAXBElement) any).getValue();
				for (Object o : stepUpInfo.getResult().getAny()) {
					if (o instanceof JAXBElement && _ConsentURL_QNAME.equals(((JAXBElement) o).getName())) {
						this.consentUrl = (String) ((JAXBElement) o).getValue();
						break;
					}
				}
				break;
			}
		}
	}

	protected void initializeResponseID() {
		final AnyType optionalOutputs = oasisResponse.getOptionalOutputs();
		if (optionalOutputs == null) {
			throw new ResponseInvalidException();
		}
		for (Object any : optionalOutputs.getAny()) {
			// The response ID arrives as a raw DOM element, so it is matched by local name in any
			// namespace. If no such element exists, the response is invalid.
			if (any instanceof Element && "ResponseID".equals(((Element) any).getLocalName())) {
				this.responseID = ((Element) any).getTextContent();
				return;
			}
		}
		throw new ResponseInvalidException();
	}

}
