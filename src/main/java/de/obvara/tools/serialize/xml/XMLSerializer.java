package de.obvara.tools.serialize.xml;

import de.obvara.tools.serialize.ISerializer;
import de.obvara.tools.serialize.SerializationContext;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import java.io.IOException;

/**
 * Base of serializers writing an object as XML through SAX events. Subclasses write the object
 * in {@link #serialize(Object, ContentHandler)} with the helpers for elements, attributes and
 * text. The id of the factory of the matching deserializer, when given, is written as the
 * processing instruction "deserializer".
 */
public abstract class XMLSerializer implements ISerializer {

	/**
	 * No attributes.
	 */
	protected static final AttributesImpl ATTRS_EMPTY = new AttributesImpl();

	public static final String PI_DESERIALIZER = "deserializer"; //$NON-NLS-1$

	private final SerializationContext context;

	private final boolean option;

	public XMLSerializer(SerializationContext context) {
		this(context, false);
	}

	/**
	 * @param option
	 *            a flag for the subclass (e.g. to write default values too)
	 */
	public XMLSerializer(SerializationContext context, boolean option) {
		super();
		this.context = context;
		this.option = option;
	}

	/**
	 * Adds the attribute unless value is null.
	 */
	protected void addAttribute(AttributesImpl attributes, String name, String value) {
		if (value != null) {
			// Empty namespace, with the local name equal to the qualified name; CDATA is the SAX
			// type for untyped attributes.
			attributes.addAttribute("", name, name, "CDATA", value); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	protected void doCharacters(ContentHandler handler, String text) throws SAXException {
		// Null or empty text produces no event.
		if (text != null && text.length() > 0) {
			handler.characters(text.toCharArray(), 0, text.length());
		}
	}

	protected void doEndElement(ContentHandler handler, String name) throws SAXException {
		handler.endElement("", name, name); //$NON-NLS-1$
	}

	protected void doStartElement(ContentHandler handler, String name, Attributes attributes) throws SAXException {
		// A null attribute set is replaced by an empty one before it reaches the handler.
		handler.startElement("", name, name, attributes == null ? new AttributesImpl() : attributes); //$NON-NLS-1$
	}

	public SerializationContext getContext() {
		return context;
	}

	/**
	 * The id of the factory that reads what this serializer writes (null: none).
	 */
	public String getDeserializerFactoryId() {
		return null;
	}

	public boolean isOption() {
		return option;
	}

	@Override
	public void serialize(Object object) throws IOException {
		// Only an XMLSerializationContext supplies a content handler; any other context fails
		// before anything is written.
		if (!(context instanceof XMLSerializationContext)) {
			throw new IOException("no XML serialization context"); //$NON-NLS-1$
		}
		ContentHandler handler = ((XMLSerializationContext) context).getContentHandler();
		try {
			handler.startDocument();
			String factoryId = getDeserializerFactoryId();
			if (factoryId != null) {
				// Written before the root element: for the id x it gives <?deserializer
				// factory="x"?>.
				handler.processingInstruction(PI_DESERIALIZER, "factory=\"" + factoryId + "\""); //$NON-NLS-1$ //$NON-NLS-2$
			}
			serialize(object, handler);
			handler.endDocument();
		} catch (SAXException e) {
			throw new IOException(e.getMessage(), e);
		}
		// Flushes so the bytes reach the stream while the caller keeps it open.
		if (context.getOutputStream() != null) {
			context.getOutputStream().flush();
		}
	}

	/**
	 * Writes object as elements to handler.
	 */
	public abstract void serialize(Object object, ContentHandler handler) throws SAXException, IOException;
}
