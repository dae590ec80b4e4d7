/*
 * Declares the two SOAP operations that AisClient's CXF proxy is built from: sign exchanges a DSS
 * SignRequest for a SignResponse, and pending asks about a request the server answered as pending.
 */
package com.dorvovex.ais.service;

import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

import oasis.names.tc.dss._1_0.core.schema.SignRequest;
import oasis.names.tc.dss._1_0.core.schema.SignResponse;

@WebService
public interface IDigitalSignatureService {

    @WebResult(name = "SignResponse", targetNamespace = "urn:oasis:names:tc:dss:1.0:core:schema")
    public SignResponse sign(
        @WebParam(name = "SignRequest", targetNamespace = "urn:oasis:names:tc:dss:1.0:core:schema")
        SignRequest signRequest
    );

    /**
     * BARE style makes the Pending bean itself the body element, named pending, with no generated
     * wrapper around it.
     */
    @WebResult(name = "pendingResponse", targetNamespace = "http://service.ais.dorvovex.com/")
    @SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
    public PendingResponse pending(
        @WebParam(name = "pending", targetNamespace = "http://service.ais.dorvovex.com/")
        Pending arg0
    );
}
