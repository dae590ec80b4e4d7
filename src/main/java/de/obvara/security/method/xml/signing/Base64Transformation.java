/*
 * Names the xmldsig base64 decoding transform by its algorithm URI.
 */
package de.obvara.security.method.xml.signing;

public class Base64Transformation extends Transformation {

    public static final String ALGORITHM = "http://www.w3.org/2000/09/xmldsig#base64";

    public String getAlgorithm() {
        return ALGORITHM;
    }
}
