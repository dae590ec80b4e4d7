/*
 * Maps the XML form of a container declaration to a tree of XFile objects and back. parseXFile
 * checks the root element and hands it to parseChildren, which recurses through nested file
 * elements. serializeXFile builds a DOM with serializeChildren, the mirror recursion, and writes
 * it out through a Transformer.
 */
package de.obvara.directorysigner.xfile;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads and writes container files. A container file is XML:
 *
 * <pre>
 * &lt;container&gt;
 *   &lt;file name="*" type="any" required="false" signed="true"/&gt;
 * &lt;/container&gt;
 * </pre>
 *
 * Every "file" element is one declaration; "file" elements may nest. Missing attributes take the
 * defaults of {@link XFile} (type any, not required, signed).
 */
public class XFileTools {

	public static final String EL_CONTAINER = "container"; //$NON-NLS-1$

	public static final String EL_FILE = "file"; //$NON-NLS-1$

	public static final String ATTR_NAME = "name"; //$NON-NLS-1$

	public static final String ATTR_TYPE = "type"; //$NON-NLS-1$

	public static final String ATTR_REQUIRED = "required"; //$NON-NLS-1$

	public static final String ATTR_SIGNED = "signed"; //$NON-NLS-1$

	/**
	 * Only direct children named file are taken; text, comments and other elements are skipped.
	 * Each component is added only after its own nested declarations are parsed.
	 */
	protected static void parseChildren(Element element, XFile xFile) throws IOException {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && EL_FILE.equals(((Element) node).getTagName())) {
				Element child = (Element) node;
				XFile component = new XFile();
				if (child.hasAttribute(ATTR_NAME)) {
					component.setName(child.getAttribute(ATTR_NAME));
				}
				if (child.hasAttribute(ATTR_TYPE)) {
					// An unknown type value aborts the whole parse with an IOException rather than
					// falling back to any.
					EnumType type = EnumType.META.getItem(child.getAttribute(ATTR_TYPE));
					if (type == null) {
						throw new IOException("unknown type '" + child.getAttribute(ATTR_TYPE) + "'"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					component.setType(type);
				}
				if (child.hasAttribute(ATTR_REQUIRED)) {
					// Boolean.parseBoolean yields true only for "true" in any case, e.g. "yes" or
					// "1" gives false.
					component.setRequired(Boolean.parseBoolean(child.getAttribute(ATTR_REQUIRED)));
				}
				if (child.hasAttribute(ATTR_SIGNED)) {
					component.setSigned(Boolean.parseBoolean(child.getAttribute(ATTR_SIGNED)));
				}
				parseChildren(child, component);
				xFile.addComponent(component);
			}
		}
	}

	/**
	 * Parse the container file <code>source</code>.
	 */
	public static XFile parseXFile(File source) throws IOException {
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(false);
			factory.setExpandEntityReferences(false);
			// DOCTYPE declarations make the parse fail with a SAXException. A parser that lacks
			// this feature fails here with a ParserConfigurationException. Both end up as an
			// IOException naming the file.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			document = factory.newDocumentBuilder().parse(source);
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException(source.getAbsolutePath() + ": " + e.getLocalizedMessage(), e); //$NON-NLS-1$
		}
		Element root = document.getDocumentElement();
		if (!EL_CONTAINER.equals(root.getTagName())) {
			throw new IOException(source.getAbsolutePath() + ": no container"); //$NON-NLS-1$
		}
		// The root declaration gets no name and keeps the XFile defaults; only its components come
		// from the file.
		XFile container = new XFile();
		parseChildren(root, container);
		return container;
	}

	protected static void serializeChildren(Document document, Element element, XFile xFile) {
		for (XFile component : xFile.getComponents()) {
			Element child = document.createElement(EL_FILE);
			// A null name is left out, so parsing the output gives null again. Type, required and
			// signed are always written, even when they equal the defaults.
			if (component.getName() != null) {
				child.setAttribute(ATTR_NAME, component.getName());
			}
			child.setAttribute(ATTR_TYPE, component.getType().getId());
			child.setAttribute(ATTR_REQUIRED, String.valueOf(component.isRequired()));
			child.setAttribute(ATTR_SIGNED, String.valueOf(component.isSigned()));
			serializeChildren(document, child, component);
			element.appendChild(child);
		}
	}

	/**
	 * Write <code>container</code> to the file <code>target</code> (UTF-8), replacing it.
	 */
	public static void serializeXFile(XFile container, File target) throws IOException {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement(EL_CONTAINER);
			document.appendChild(root);
			serializeChildren(document, root, container);
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			// A StreamResult on a File creates or overwrites it. The root declaration's own fields
			// are not written, only its components.
			transformer.transform(new DOMSource(document), new StreamResult(target));
		} catch (ParserConfigurationException | TransformerException e) {
			throw new IOException(target.getAbsolutePath() + ": " + e.getLocalizedMessage(), e); //$NON-NLS-1$
		}
	}

	/**
	 * Only static methods, so the class is never instantiated.
	 */
	private XFileTools() {
	}

}
