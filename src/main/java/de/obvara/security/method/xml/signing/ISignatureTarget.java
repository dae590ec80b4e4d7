/*
 * Contract for content to be signed: each implementation builds the xmldsig Reference for its own
 * content with the help of the given builder.
 */
package de.obvara.security.method.xml.signing;

import java.security.GeneralSecurityException;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.dom.DOMSignContext;

public interface ISignatureTarget {

    Reference createReference(XMLSignatureContainerBuilder factory,
            DOMSignContext domSignContext)
            throws GeneralSecurityException;

}
