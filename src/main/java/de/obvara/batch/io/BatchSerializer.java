/*
 * Writes a Batch as SAX events in the element layout that the batch io handlers read back. The
 * output is a batch element carrying class, path, log file and log prefix, followed by a
 * declarations block, then each destination template, each source template and each action, in
 * that order. Templates become empty elements that carry only attributes. Each action is turned
 * into an IElement tree by its own factory and written recursively. Argument declarations go
 * through a DeclarationIO whose default language is JavaScript, while attribute declarations
 * become attribute elements. serialize(Object, ContentHandler) is the public entry point and casts
 * its argument to Batch.
 */
package de.obvara.batch.io;

import de.obvara.batch.kernel.Batch;
import de.obvara.batch.kernel.BatchAttributeDeclaration;
import de.obvara.batch.kernel.BatchDestinationTemplate;
import de.obvara.batch.kernel.BatchException;
import de.obvara.batch.kernel.BatchFileSourceTemplate;
import de.obvara.batch.kernel.BatchSourceTemplate;
import de.obvara.batch.kernel.IBatchAction;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.functor.IDeclarationElement;
import de.obvara.tools.functor.common.DeclarationIO;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.serialize.SerializationContext;
import de.obvara.tools.serialize.xml.XMLSerializer;

import java.io.IOException;
import java.util.Iterator;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * A serializer writing a {@link Batch} as XML
 */
public class BatchSerializer extends XMLSerializer {

	/**
	 * The element and attribute names below are matched as plain strings by the reading handlers,
	 * so each must stay equal to the reader's constant of the same meaning.
	 */
	public static final String ATTR_ATTACHMENTS = "attachments";

	public static final String ATTR_CLASS = "class";

	public static final String ATTR_COPYSOURCE = "copysource";

	public static final String ATTR_DELETESOURCE = "deletesource";

	public static final String ATTR_ICON = "icon";

	public static final String ATTR_LABEL = "label";

	public static final String ATTR_LOGFILE = "logfile";

	public static final String ATTR_LOGLEVEL = "loglevel";

	public static final String ATTR_LOGPREFIX = "logprefix";

	public static final String ATTR_NAME = "name";

	public static final String ATTR_PATH = "path";

	public static final String ATTR_RECURSIVE = "recursive";

	public static final String ATTR_REGEX_FILTER = "regexFilter";

	public static final String ATTR_VALUE = "value";

	public static final String ELEMENT_ARG = "arg";

	public static final String ELEMENT_ATTRIBUTE = "attribute";

	public static final String ELEMENT_BATCH = "batch";

	public static final String ELEMENT_DECLARATIONS = "declarations";

	public static final String ELEMENT_DESTINATION = "destination";

	public static final String ELEMENT_SOURCE = "source";

	/**
	 * One instance serves every argument declaration this serializer writes; both constructors set
	 * its default language.
	 */
	private DeclarationIO declarationIO = new DeclarationIO();

	/**
	 * @param serializationContext
	 */
	public BatchSerializer(SerializationContext serializationContext) {
		super(serializationContext);
		declarationIO.setDefaultLanguage("JavaScript");
	}

	/**
	 * @param serializationContext
	 * @param serializeDefaults
	 */
	public BatchSerializer(SerializationContext serializationContext, boolean serializeDefaults) {
		super(serializationContext, serializeDefaults);
		declarationIO.setDefaultLanguage("JavaScript");
	}

	protected void serialize(Batch batch, ContentHandler out) throws SAXException, IOException {
		AttributesImpl classAttributes = new AttributesImpl();
		// The concrete class name lets BatchElementHandler recreate the same Batch subclass by
		// reflection when reading.
		addAttribute(classAttributes, ATTR_CLASS, batch.getClass().getName());
		addAttribute(classAttributes, ATTR_PATH, batch.getPathTemplate());
		addAttribute(classAttributes, ATTR_LOGFILE, batch.getLogFileTemplate());
		addAttribute(classAttributes, ATTR_LOGPREFIX, batch.getLogPrefix());
		doStartElement(out, ELEMENT_BATCH, classAttributes);
		// Written on every call, so an empty declaration block still yields an empty declarations
		// element.
		serializeDeclarationBlock(batch.getDeclarationBlock(), out);
		// The reader dispatches children by element name, so this order affects only the output
		// layout; declarations come first here anyway.
		for (BatchDestinationTemplate template : batch.getDestinationTemplates()) {
			serialize(template, out);
		}
		for (BatchSourceTemplate template : batch.getSourceTemplates()) {
			serialize(template, out);
		}
		for (IBatchAction action : batch.getActions()) {
			serialize(action, out);
		}
		doEndElement(out, ELEMENT_BATCH);
	}

	protected void serialize(BatchDestinationTemplate destinationTemplate, ContentHandler out) throws SAXException,
			IOException {
		AttributesImpl classAttributes = new AttributesImpl();
		addAttribute(classAttributes, ATTR_NAME, destinationTemplate.getName());
		addAttribute(classAttributes, ATTR_PATH, destinationTemplate.getPathTemplate());
		addAttribute(classAttributes, ATTR_LABEL, destinationTemplate.getLabel());
		addAttribute(classAttributes, ATTR_ICON, destinationTemplate.getIconName());
		// String.valueOf writes "true" or "false", which Boolean.parseBoolean in the destination
		// handler reads back unchanged.
		addAttribute(classAttributes, ATTR_COPYSOURCE, String.valueOf(destinationTemplate.isCopySource()));
		addAttribute(classAttributes, ATTR_DELETESOURCE, String.valueOf(destinationTemplate.isDeleteSource()));
		doStartElement(out, ELEMENT_DESTINATION, classAttributes);
		doEndElement(out, ELEMENT_DESTINATION);
	}

	protected void serialize(BatchSourceTemplate template, ContentHandler out) throws SAXException, IOException {
		AttributesImpl classAttributes = new AttributesImpl();
		// The class name lets BatchSourceTemplateHandler instantiate the same template type;
		// without it the reader falls back to BatchFileSourceTemplate.
		addAttribute(classAttributes, ATTR_CLASS, template.getClass().getName());
		if (template instanceof BatchSourceTemplate) {
			BatchSourceTemplate sourceTemplate = template;
			addAttribute(classAttributes, ATTR_ATTACHMENTS, sourceTemplate.getAttachmentsTemplate());
		}
		if (template instanceof BatchFileSourceTemplate) {
			BatchFileSourceTemplate fileSourceTemplate = (BatchFileSourceTemplate) template;
			addAttribute(classAttributes, ATTR_PATH, fileSourceTemplate.getPathTemplate());
			// Written only when set, so a template without a filter reads back with null from the
			// missing attribute.
			if (fileSourceTemplate.getRegexFilter() != null) {
				addAttribute(classAttributes, ATTR_REGEX_FILTER, fileSourceTemplate.getRegexFilter());
			}
			// Always written explicitly, because the reader treats a missing recursive attribute
			// as true.
			addAttribute(classAttributes, ATTR_RECURSIVE, String.valueOf(fileSourceTemplate.isRecursive()));
		}
		doStartElement(out, ELEMENT_SOURCE, classAttributes);
		doEndElement(out, ELEMENT_SOURCE);
	}

	/**
	 * Actions carry no fixed layout here; their factory decides the element tree, and a
	 * BatchException from it is wrapped so callers see only SAX and IO exceptions.
	 */
	protected void serialize(IBatchAction action, ContentHandler out) throws SAXException, IOException {
		IElement element;
		try {
			element = action.getFactory().createElement(action);
		} catch (BatchException e) {
			throw new SAXException(e);
		}
		serialize(element, out);
	}

	/**
	 * Recursive: each attribute is written with its template text rather than an evaluated value,
	 * then each child element in iteration order, then the end tag.
	 */
	protected void serialize(IElement element, ContentHandler out) throws SAXException, IOException {
		AttributesImpl atts = new AttributesImpl();
		for (Iterator i = element.attributeNames(); i.hasNext();) {
			String name = (String) i.next();
			addAttribute(atts, name, element.attributeTemplate(name));
		}
		doStartElement(out, element.getName(), atts);
		for (Iterator i = element.elementIterator(); i.hasNext();) {
			serialize((IElement) i.next(), out);
		}
		doEndElement(out, element.getName());
	}

	/**
	 * Serialize <code>o</code> to <code>out</code>.
	 * 
	 * @param o
	 *            the object to be serialized. Normally this must be the
	 *            implementation type.
	 * @param out
	 *            The output stream to be accepting the serialized version of
	 *            <code>o</code>.
	 * @throws IOException
	 */
	public void serialize(Object o, ContentHandler out) throws SAXException, IOException {
		serialize((Batch) o, out);
	}

	protected void serializeDeclarationBlock(IDeclarationBlock declarationBlock, ContentHandler contentHandler)
			throws SAXException, IOException {
		AttributesImpl atts = new AttributesImpl();
		doStartElement(contentHandler, ELEMENT_DECLARATIONS, atts);
		serializeDeclarationElements(declarationBlock.getDeclarationElements(), contentHandler);
		doEndElement(contentHandler, ELEMENT_DECLARATIONS);
	}

	/**
	 * @param declaration
	 * @param contentHandler
	 * @throws SAXException
	 * @throws IOException
	 */
	protected void serializeDeclarationElement(IDeclarationElement declaration, ContentHandler contentHandler)
			throws SAXException, IOException {
		// Only ArgumentDeclaration and BatchAttributeDeclaration produce output; any other
		// declaration kind writes nothing.
		if (declaration instanceof ArgumentDeclaration) {
			IElement element = ElementFactory.get().createElement(ELEMENT_ARG);
			// The argument element is first built as an IElement and then streamed into the same
			// content handler.
			declarationIO.serializeArgumentDeclaration((ArgumentDeclaration) declaration, element, false);
			ElementTools.write(contentHandler, element);
		} else if (declaration instanceof BatchAttributeDeclaration) {
			BatchAttributeDeclaration attributeDeclaration = (BatchAttributeDeclaration) declaration;
			AttributesImpl atts = new AttributesImpl();
			addAttribute(atts, ATTR_NAME, attributeDeclaration.getName());
			// The declaration's source text is stored under value, the attribute
			// BatchDeclarationsHandler reads back together with name.
			addAttribute(atts, ATTR_VALUE, attributeDeclaration.getSource());
			doStartElement(contentHandler, ELEMENT_ATTRIBUTE, atts);
			doEndElement(contentHandler, ELEMENT_ATTRIBUTE);
		}
	}

	/**
	 * @param declarationElements
	 * @param contentHandler
	 * @throws SAXException
	 * @throws IOException
	 */
	protected void serializeDeclarationElements(IDeclarationElement[] declarationElements, ContentHandler contentHandler)
			throws SAXException, IOException {
		// Declarations are written in array order; an empty array writes nothing between the
		// declarations tags.
		for (int i = 0; i < declarationElements.length; i++) {
			serializeDeclarationElement(declarationElements[i], contentHandler);
		}
	}
}
