/*
 * Signs an XML element by enveloping it. The element is placed inside an Object of the signature
 * under a fresh Id, and the Reference points to that Object by a same-document URI.
 */
package de.obvara.security.method.xml.signing;

import java.security.GeneralSecurityException;
import java.util.Collections;

import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.dom.DOMSignContext;

import org.w3c.dom.Element;

public class EnvelopingSignatureTarget extends AbstractSignatureTarget {

    private Element element;

    private String mimeType;

    public EnvelopingSignatureTarget(Element element, String mimeType) {
        super();
        this.element = element;
        this.mimeType = mimeType;
    }

    public Reference createReference(
            XMLSignatureContainerBuilder factory,
            DOMSignContext domSignContext)
            throws GeneralSecurityException {
        DOMStructure content = new DOMStructure(element);
        String targetId = factory.getNextUniqueId();
        XMLObject xmlObject = factory.getSignatureFactory().newXMLObject(
            Collections.singletonList(content),
            targetId,
            mimeType,
            null);
        // The Object is registered with the builder before the Reference is built, so the URI "#"
        // + targetId names an Object that will be present in the produced signature. The mimeType
        // may be null, and no encoding is set.
        factory.addXMLObject(xmlObject);
        DigestMethod digestMethod = getDigestMethod(factory);
        Reference reference = factory.getSignatureFactory()
                .newReference("#" + targetId, digestMethod);
        return reference;
    }
}
