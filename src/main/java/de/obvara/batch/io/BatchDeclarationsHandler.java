package de.obvara.batch.io;

import de.obvara.batch.kernel.Batch;
import de.obvara.batch.kernel.BatchAttributeDeclaration;
import de.obvara.tools.sax.ISAXElementHandler;
import de.obvara.tools.sax.IgnoreElementHandler;
import de.obvara.tools.sax.SAXAbstractElementHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler for the declarations of a batch.
 */
public class BatchDeclarationsHandler extends SAXAbstractElementHandler {

	/**
	 * A element declaration a custom attribute
	 */
	public static final String ATTR_ATTRIBUTE = "attribute";

	/**
	 * The attribute for the value of the custom attribute
	 */
	public static final String ATTR_VALUE = "value";

	/**
	 * The attribute for the name of the custom attribute
	 */
	public static final String ATTR_NAME = "name";

	/**
	 * The attribute for the modifiers of the custom attribute
	 */
	public static final String ATTR_MODIFIERS = "modifiers";

	/**
	 * The attribute for the modifier of the custom attribute
	 */
	public static final String ATTR_MODIFIER = "modifier";

	/**
	 * A element declaring a custom argument
	 */
	public static final String ELEMENT_ARG = "arg";

	private Batch batch;

	/**
	 * 
	 * @param batch
	 */
	public BatchDeclarationsHandler(Batch batch) {
		this.batch = batch;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
	}

	/**
	 * @return the batch
	 */
	public Batch getBatch() {
		return batch;
	}

	@Override
	public void reset() {
		super.reset();
	}

	@Override
	public ISAXElementHandler startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		// The element name is matched against ATTR_ATTRIBUTE although that constant names an
		// element, not an attribute.
		if (localName.equals(ATTR_ATTRIBUTE)) {
			String name = atts.getValue(ATTR_NAME);
			String value = atts.getValue(ATTR_VALUE);
			// The modifier is read from the "modifier" attribute; ATTR_MODIFIERS is not read here.
			String modifier = atts.getValue(ATTR_MODIFIER);
			// Missing attributes arrive as null and are passed through unchanged.
			BatchAttributeDeclaration declaration = new BatchAttributeDeclaration(getBatch(), name, modifier, value);
			getBatch().addDeclaration(declaration);
		}
		// Every child element, including a declaration, is read only through its attributes; its
		// nested content is skipped.
		return new IgnoreElementHandler();
	}
}
