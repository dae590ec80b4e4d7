package com.dorvovex.ais.service;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oasis.names.tc.dss._1_0.profiles.asynchronousprocessing._1.PendingRequest;

/**
 * <p>Java class for pending complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pending", propOrder = {
    "pendingRequest"
})
public class Pending {

    // The element must stay in the asynchronous processing profile namespace, or the server will
    // not recognise the pending request.
    @XmlElement(name = "PendingRequest", namespace = "urn:oasis:names:tc:dss:1.0:profiles:asynchronousprocessing:1.0")
    protected PendingRequest pendingRequest;

    /**
     * Gets the value of the pendingRequest property.
     * 
     * @return
     *     possible object is
     *     {@link PendingRequest }
     *     
     */
    public PendingRequest getPendingRequest() {
        return pendingRequest;
    }

    /**
     * Sets the value of the pendingRequest property.
     * 
     * @param value
     *     allowed object is
     *     {@link PendingRequest }
     *     
     */
    public void setPendingRequest(PendingRequest value) {
        this.pendingRequest = value;
    }

}
