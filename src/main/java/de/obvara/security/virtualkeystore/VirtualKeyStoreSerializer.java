/*
 * Writes a VirtualKeyStore as SAX events: a virtualKeystore root that holds one entry element per
 * store entry, in the store's iteration order. Each entry records its class name as a type
 * attribute. It then writes the trusted flag, the alias, the certificate resolver, the private key
 * resolver (for ID entries only) and the properties. Each resolver element gets a type attribute
 * from getResolverType and a body chosen by overloads on the resolver's runtime class. These
 * bodies carry a path and, for JKS, also an alias.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.tools.serialize.SerializationContext;
import de.obvara.tools.serialize.xml.XMLSerializer;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class VirtualKeyStoreSerializer extends XMLSerializer {

	public VirtualKeyStoreSerializer(SerializationContext context) {
		super(context);
	}

	/**
	 * @param aContext
	 * @param shares
	 */
	public VirtualKeyStoreSerializer(SerializationContext aContext,
			boolean shares) {
		super(aContext, shares);
	}

	/**
	 * Maps legacy resolver classes to the type name written on
	 * serialization.
	 * 
	 * @param object
	 * @return
	 */
	protected String getResolverType(Object object) {
		// Older resolver classes are written under other class names: a KeyStoreResolver appears
		// with the JKSResolver class name and a FileCertificateResolver with the CERResolver name;
		// any other object keeps its own class name.
		if (object instanceof KeyStoreResolver) {
			return JKSResolver.class.getName();
		}
		if (object instanceof FileCertificateResolver) {
			return CERResolver.class.getName();
		}
		return object.getClass().getName();
	}

	public void serialize(Object objectToSerialize, ContentHandler contentHandler)
			throws SAXException, IOException {
		// Objects other than a VirtualKeyStore produce no output and no error.
		if (objectToSerialize instanceof VirtualKeyStore) {
			serialize((VirtualKeyStore) objectToSerialize, contentHandler);
			return;
		}
	}

	protected void serialize(VirtualKeyStore store,
			ContentHandler contentHandler) throws SAXException, IOException {
		doStartElement(contentHandler, "virtualKeystore", new AttributesImpl());
		for (Iterator i = store.entryIterator(); i.hasNext();) {
			IVirtualKeyStoreEntry entry = (IVirtualKeyStoreEntry) i.next();
			serializeEntry(entry, contentHandler);
		}
		doEndElement(contentHandler, "virtualKeystore");
	}

	/**
	 * @param resolver
	 * @param contentHandler
	 * @throws SAXException
	 * @throws IOException
	 */
	protected void serializeCertificateResolver(ICertificateResolver resolver,
			ContentHandler contentHandler) throws SAXException, IOException {
		AttributesImpl attrs = new AttributesImpl();
		addAttribute(attrs, "type", getResolverType(resolver));
		doStartElement(contentHandler, "certificateResolver", attrs);
		serializeResolver(resolver, contentHandler);
		doEndElement(contentHandler, "certificateResolver");
	}

	/*
	 * @param entry @param contentHandler
	 */
	protected void serializeEntry(IVirtualKeyStoreEntry entry,
			ContentHandler contentHandler) throws SAXException, IOException {
		AttributesImpl attrs = new AttributesImpl();
		// Entries of a class other than the two handled below still get an entry element with its
		// type attribute, but with no children.
		addAttribute(attrs, "type", entry.getClass().getName());
		doStartElement(contentHandler, "entry", attrs);
		if (entry instanceof VirtualKeyStoreCertificateEntry) {
			serializeEntry((VirtualKeyStoreCertificateEntry) entry,
					contentHandler);
		} else if (entry instanceof VirtualKeyStoreIDEntry) {
			serializeEntry((VirtualKeyStoreIDEntry) entry, contentHandler);
		}
		doEndElement(contentHandler, "entry");
	}

	/**
	 * @param entry
	 * @param contentHandler
	 * @throws SAXException
	 * @throws IOException
	 */
	protected void serializeEntry(
			VirtualKeyStoreCertificateEntry entry,
			ContentHandler contentHandler) throws SAXException, IOException {
		// Child order is trusted, alias, certificate resolver, properties; the ID-entry overload
		// inserts the private key resolver before the properties.
		doStartElement(contentHandler, "trusted", ATTRS_EMPTY);
		doCharacters(contentHandler, Boolean.toString(entry.isTrusted()));
		doEndElement(contentHandler, "trusted");
		doStartElement(contentHandler, "alias", ATTRS_EMPTY);
		doCharacters(contentHandler, entry.getAlias());
		doEndElement(contentHandler, "alias");
		// The certificate resolver must be present: serializeCertificateResolver calls
		// getResolverType on it without a null check.
		serializeCertificateResolver(entry.getCertificateResolver(),
				contentHandler);
		serializeProperties(entry.getProperties(), contentHandler);
	}

	/**
	 * @param entry
	 * @param contentHandler
	 * @throws SAXException
	 * @throws IOException
	 */
	protected void serializeEntry(VirtualKeyStoreIDEntry entry,
			ContentHandler contentHandler) throws SAXException, IOException {
		doStartElement(contentHandler, "trusted", ATTRS_EMPTY);
		doCharacters(contentHandler, Boolean.toString(entry.isTrusted()));
		doEndElement(contentHandler, "trusted");
		doStartElement(contentHandler, "alias", ATTRS_EMPTY);
		doCharacters(contentHandler, entry.getAlias());
		doEndElement(contentHandler, "alias");
		serializeCertificateResolver(entry.getCertificateResolver(),
				contentHandler);
		serializePrivateKeyResolver(entry.getPrivateKeyResolver(),
				contentHandler);
		serializeProperties(entry.getProperties(), contentHandler);
	}

	/**
	 * @param resolver
	 * @param contentHandler
	 * @throws SAXException
	 * @throws IOException
	 */
	protected void serializePrivateKeyResolver(
			IPrivateKeyResolver resolver, ContentHandler contentHandler)
			throws SAXException, IOException {
		// A missing private key resolver leaves the privateKeyResolver element out entirely.
		if (resolver == null) {
			return;
		}
		AttributesImpl attrs = new AttributesImpl();
		addAttribute(attrs, "type", getResolverType(resolver));
		doStartElement(contentHandler, "privateKeyResolver", attrs);
		serializeResolver(resolver, contentHandler);
		doEndElement(contentHandler, "privateKeyResolver");
	}

	/**
	 * @param properties
	 * @param contentHandler
	 * @throws SAXException
	 * @throws IOException
	 */
	protected void serializeProperties(Map<String, String> properties,
			ContentHandler contentHandler) throws SAXException, IOException {
		doStartElement(contentHandler, "properties", new AttributesImpl());
		// Each property becomes an empty entry element with key and value attributes, so key a
		// with value b gives an entry element with key a and value b. Order follows the map's
		// iteration, and keys and values must be Strings or the casts throw.
		for (Iterator i = properties.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			AttributesImpl attrs = new AttributesImpl();
			attrs.addAttribute("", "key", "key", null, (String) entry.getKey());
			attrs.addAttribute("", "value", "value", null, (String) entry
					.getValue());
			doStartElement(contentHandler, "entry", attrs);
			doEndElement(contentHandler, "entry");
		}
		doEndElement(contentHandler, "properties");
	}

	/**
	 * @param resolver
	 * @param contentHandler
	 * @throws SAXException
	 * @throws IOException
	 */
	protected void serializeResolver(CERResolver resolver,
			ContentHandler contentHandler) throws SAXException, IOException {
		doStartElement(contentHandler, "path", new AttributesImpl());
		doCharacters(contentHandler, resolver.getPath());
		doEndElement(contentHandler, "path");
	}

	/**
	 * @param resolver
	 * @param contentHandler
	 * @throws SAXException
	 * @throws IOException
	 */
	protected void serializeResolver(IResolver resolver,
			ContentHandler contentHandler) throws SAXException, IOException {
		// Dispatch is by runtime class because the resolver arrives typed as the interface. A
		// resolver of any other class still gets its wrapper element with a type attribute, but no
		// body.
		if (resolver instanceof CERResolver) {
			serializeResolver((CERResolver) resolver, contentHandler);
		} else if (resolver instanceof JKSResolver) {
			serializeResolver((JKSResolver) resolver, contentHandler);
		} else if (resolver instanceof PKCS12Resolver) {
			serializeResolver((PKCS12Resolver) resolver, contentHandler);
		} else if (resolver instanceof PEMResolver) {
			serializeResolver((PEMResolver) resolver, contentHandler);
		}
	}

	/**
	 * @param resolver
	 * @param contentHandler
	 * @throws SAXException
	 * @throws IOException
	 */
	protected void serializeResolver(JKSResolver resolver,
			ContentHandler contentHandler) throws SAXException, IOException {
		// One attribute set is used for both child elements; nothing is ever added to it, so both
		// stay without attributes.
		AttributesImpl attrs = new AttributesImpl();
		doStartElement(contentHandler, "path", attrs);
		doCharacters(contentHandler, resolver.getPath());
		doEndElement(contentHandler, "path");
		doStartElement(contentHandler, "alias", attrs);
		doCharacters(contentHandler, resolver.getAlias());
		doEndElement(contentHandler, "alias");
	}

	/**
	 * @param resolver
	 * @param contentHandler
	 * @throws SAXException
	 * @throws IOException
	 */
	protected void serializeResolver(PEMResolver resolver,
			ContentHandler contentHandler) throws SAXException, IOException {
		// Like CER, a PEM resolver is recorded by its path alone.
		doStartElement(contentHandler, "path", new AttributesImpl());
		doCharacters(contentHandler, resolver.getPath());
		doEndElement(contentHandler, "path");
	}

	/**
	 * @param resolver
	 * @param contentHandler
	 * @throws SAXException
	 * @throws IOException
	 */
	protected void serializeResolver(PKCS12Resolver resolver,
			ContentHandler contentHandler) throws SAXException, IOException {
		// A PKCS12 resolver is also written with only its path.
		doStartElement(contentHandler, "path", new AttributesImpl());
		doCharacters(contentHandler, resolver.getPath());
		doEndElement(contentHandler, "path");
	}

}
