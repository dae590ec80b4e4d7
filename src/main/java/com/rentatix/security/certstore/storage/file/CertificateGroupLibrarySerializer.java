/*
 * Writes a certificate group tree as XML in the shape that CertificateGroupLibraryParser reads: a
 * groups root, nested group elements with a name attribute, and cert elements with a name
 * attribute and an alias child element. The public serialize writes the root, serializeContent
 * walks the children in getChildren order, and the typed overloads recurse depth first through
 * nested groups.
 */
package com.rentatix.security.certstore.storage.file;

import com.rentatix.security.certstore.ICertificateNode;
import com.rentatix.security.certstore.IMutableCertificateContainerNode;

import de.obvara.tools.serialize.SerializationContext;
import de.obvara.tools.serialize.xml.XMLSerializer;

import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class CertificateGroupLibrarySerializer extends XMLSerializer {

	public CertificateGroupLibrarySerializer(SerializationContext serializerContext) {
        super(serializerContext);
    }

	public CertificateGroupLibrarySerializer(SerializationContext serializerContext, boolean indent) {
			super(serializerContext, indent);
	}

	/**
	 * Writes a "group" element with its name and nested children; this mirrors what the parser
	 * reads for nested groups.
	 */
	protected void serialize(CertificateGroupNode group, ContentHandler handler) throws SAXException, IOException {
		AttributesImpl attrs = new AttributesImpl();
		addAttribute(attrs, "name", group.getName());
		doStartElement(handler, "group", attrs);

		serializeContent(group, handler);

		doEndElement(handler, "group");
	}

	/**
	 * The alias is written as element text, so the parser's alias rule puts it back into the cert
	 * node.
	 */
	protected void serialize(CertificateNode node, ContentHandler handler) throws SAXException, IOException {
		AttributesImpl attrs = new AttributesImpl();
		addAttribute(attrs, "name", node.getName());
		doStartElement(handler, "cert", attrs);

		doStartElement(handler, "alias", ATTRS_EMPTY);
		doCharacters(handler, node.getAlias());
		doEndElement(handler, "alias");

		doEndElement(handler, "cert");
	}

	/**
	 * Dispatches on the runtime type; a child that is neither a CertificateGroupNode nor a
	 * CertificateNode writes nothing and is left out of the output.
	 */
	protected void serialize(ICertificateNode node, ContentHandler handler) throws SAXException, IOException {
		if (node instanceof CertificateGroupNode) {
			serialize((CertificateGroupNode)node, handler);
		}
		if (node instanceof CertificateNode) {
			serialize((CertificateNode)node, handler);
		}
	}

	@Override
	public void serialize(Object object, ContentHandler handler) throws SAXException, IOException {
		// The root is written as a "groups" element holding its children.
		// Any object that is not an IMutableCertificateContainerNode raises ClassCastException.
		doStartElement(handler, "groups", ATTRS_EMPTY);
		serializeContent((IMutableCertificateContainerNode)object, handler);
		doEndElement(handler, "groups");
	}

    /**
     * Group serialization calls back here, which carries the recursion into nested groups.
     */
    protected void serializeContent(IMutableCertificateContainerNode node, ContentHandler handler) throws SAXException, IOException {
    	for (ICertificateNode child : node.getChildren()) {
    		serialize(child, handler);
    	}
    }

}
