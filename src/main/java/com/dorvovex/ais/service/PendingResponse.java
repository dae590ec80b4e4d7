package com.dorvovex.ais.service;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oasis.names.tc.dss._1_0.core.schema.ResponseBaseType;
import oasis.names.tc.dss._1_0.core.schema.SignResponse;

/**
 * <p>Java class for pendingResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pendingResponse", propOrder = {
    "response",
    "signResponse",
    "verifyResponse"
})
public class PendingResponse {

    // Each of the three elements is optional. A caller reads whichever one the server filled in,
    // and the others stay null.
    @XmlElement(name = "Response", namespace = "urn:oasis:names:tc:dss:1.0:core:schema")
    protected ResponseBaseType response;
    // AisSyncAsyncClient only reads this field when polling, so a reply carried in another element
    // is seen there as a null SignResponse.
    @XmlElement(name = "SignResponse", namespace = "urn:oasis:names:tc:dss:1.0:core:schema")
    protected SignResponse signResponse;
    @XmlElement(name = "VerifyResponse", namespace = "urn:oasis:names:tc:dss:1.0:core:schema")
    protected ResponseBaseType verifyResponse;

    /**
     * Gets the value of the response property.
     * 
     * @return
     *     possible object is
     *     {@link ResponseBaseType }
     *     
     */
    public ResponseBaseType getResponse() {
        return response;
    }

    /**
     * Sets the value of the response property.
     * 
     * @param value
     *     allowed object is
     *     {@link ResponseBaseType }
     *     
     */
    public void setResponse(ResponseBaseType value) {
        this.response = value;
    }

    /**
     * Gets the value of the signResponse property.
     * 
     * @return
     *     possible object is
     *     {@link SignResponse }
     *     
     */
    public SignResponse getSignResponse() {
        return signResponse;
    }

    /**
     * Sets the value of the signResponse property.
     * 
     * @param value
     *     allowed object is
     *     {@link SignResponse }
     *     
     */
    public void setSignResponse(SignResponse value) {
        this.signResponse = value;
    }

    /**
     * Gets the value of the verifyResponse property.
     * 
     * @return
     *     possible object is
     *     {@link ResponseBaseType }
     *     
     */
    public ResponseBaseType getVerifyResponse() {
        return verifyResponse;
    }

    /**
     * Sets the value of the verifyResponse property.
     * 
     * @param value
     *     allowed object is
     *     {@link ResponseBaseType }
     *     
     */
    public void setVerifyResponse(ResponseBaseType value) {
        this.verifyResponse = value;
    }

}
