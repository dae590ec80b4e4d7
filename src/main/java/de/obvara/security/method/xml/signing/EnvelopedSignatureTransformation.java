/*
 * Names the xmldsig enveloped-signature transform, which leaves the Signature element out of the
 * signed content.
 */
package de.obvara.security.method.xml.signing;

public class EnvelopedSignatureTransformation extends Transformation {

    public static final String ALGORITHM = "http://www.w3.org/2000/09/xmldsig#enveloped-signature";

    public String getAlgorithm() {
        return ALGORITHM;
    }
}
