package de.obvara.security.method.xml.signing;

import de.obvara.security.method.ades.IAdESSigner;
import de.obvara.security.method.xml.verification.XMLSignatureContainer;

import java.security.NoSuchAlgorithmException;

import javax.xml.crypto.dsig.DigestMethod;

import org.w3c.dom.Document;

/**
 * Builds an XML signature container. Targets are added first, then sign is called once with the
 * document.
 */
public interface IXMLSignatureContainerBuilder extends IAdESSigner {

    /**
     * Add content to be signed with the {@link XMLSignatureContainerBuilder}
     * 
     * @param signatureTarget
     */
    void addSignatureTarget(ISignatureTarget signatureTarget);

    /**
     * Retrieve the digest implementation for the given digest oid.
     * 
     * @param digestAlgorithmOID
     * @return The digest implementation for the given oid.
     * @throws NoSuchAlgorithmException
     */
    public DigestMethod getDigestMethod(
            String digestAlgorithmOID) throws NoSuchAlgorithmException;

    /**
     * Set the value of the signatures element "Id" attribute.
     * 
     * @param signatureElementId
     */
    public void setSignatureElementId(String signatureElementId);

    /**
     * Sign the given document/element.
     * 
     * @param document
     * @throws XMLSignerException
     */
    XMLSignatureContainer sign(Document document)
            throws XMLSignerException;

    /**
     * Argument names read by the factory when configuring a builder.
     */
    public static final String ARG_NAMESPACES = "namespaces";

    public static final String ARG_PARENTNODECREATE = "parentNodeCreate";

    public static final String ARG_PARENTNODELOOKUP = "parentNodeLookup";

    public static final String ARG_SIGNATUREELEMENTID = "signatureElementId";

    public static final String ARG_BASEURI = "baseUri";

    public static final String ARG_ETSI_119_132 = "etsi_119132";

    public static final String ARG_DIGESTER = "digester";

}
