/*
 * Holds the digest algorithm OID that each signature target uses, and turns it into a DigestMethod
 * by asking the builder that is passed in when the reference is created.
 */
package de.obvara.security.method.xml.signing;

import java.security.NoSuchAlgorithmException;

import javax.xml.crypto.dsig.DigestMethod;

abstract public class AbstractSignatureTarget implements ISignatureTarget {

    private String digestAlgorithmOID;

    public String getDigestAlgorithmOID() {
        return digestAlgorithmOID;
    }

    protected DigestMethod getDigestMethod(XMLSignatureContainerBuilder factory)
            throws NoSuchAlgorithmException {
        return factory.getDigestMethod(getDigestAlgorithmOID());
    }

    public void setDigestAlgorithmOID(String digestAlgorithmOID) {
        this.digestAlgorithmOID = digestAlgorithmOID;
    }

}
