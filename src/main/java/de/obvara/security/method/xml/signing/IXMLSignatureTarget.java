/*
 * Subtype of ISignatureTarget that adds no methods of its own.
 */
package de.obvara.security.method.xml.signing;

public interface IXMLSignatureTarget extends ISignatureTarget {

}
