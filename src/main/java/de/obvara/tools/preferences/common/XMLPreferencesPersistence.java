package de.obvara.tools.preferences.common;

import de.obvara.tools.dom4j.Dom4jTools;
import de.obvara.tools.locator.ILocator;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Reads and writes a preferences tree as XML:
 * &lt;preferences&gt;&lt;node name=""&gt;&lt;entry key="k" value="v"/&gt;&lt;node name="child"&gt;...
 */
public class XMLPreferencesPersistence {

	public static final String ATTR_KEY = "key"; //$NON-NLS-1$

	public static final String ATTR_NAME = "name"; //$NON-NLS-1$

	public static final String ATTR_VALUE = "value"; //$NON-NLS-1$

	public static final String ELEMENT_ENTRY = "entry"; //$NON-NLS-1$

	public static final String ELEMENT_NODE = "node"; //$NON-NLS-1$

	public static final String ELEMENT_PREFERENCES = "preferences"; //$NON-NLS-1$

	/**
	 * Adds the entries and nodes stored in locator to root.
	 */
	public void load(ILocator locator, Preferences root) throws IOException {
		Document document;
		try (InputStream is = locator.getInputStream()) {
			document = Dom4jTools.parseDocument(is, false);
		}
		Element rootElement = document.getRootElement();
		// Only the first node element is read, and its name is not checked: its entries and
		// children go straight into root.
		Element node = rootElement.element(ELEMENT_NODE);
		if (node != null) {
			read(node, root);
		}
	}

	protected void read(Element element, Preferences node) {
		for (Element entry : element.elements(ELEMENT_ENTRY)) {
			String key = entry.attributeValue(ATTR_KEY);
			String value = entry.attributeValue(ATTR_VALUE);
			// Entries lacking a key or value attribute are skipped rather than stored as null.
			if (key != null && value != null) {
				node.put(key, value);
			}
		}
		for (Element child : element.elements(ELEMENT_NODE)) {
			String name = child.attributeValue(ATTR_NAME);
			// Empty names and names with a slash are skipped, since node(name) would return this
			// same node for the empty name and read a slash as a path.
			if (name != null && name.length() > 0 && name.indexOf('/') < 0) {
				read(child, node.node(name));
			}
		}
	}

	/**
	 * Writes the whole tree below root to locator.
	 */
	public void save(ILocator locator, Preferences root) throws IOException {
		Document document = DocumentHelper.createDocument();
		Element rootElement = document.addElement(ELEMENT_PREFERENCES);
		rootElement.addAttribute("version", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			write(rootElement, root);
		} catch (BackingStoreException e) {
			// Callers of save see only IOException, so a store error raised while walking the tree
			// is wrapped.
			throw new IOException(e);
		}
		write(locator, document);
	}

	/**
	 * The document for the tree below root, built from its maps (the caller holds the root's
	 * monitor).
	 */
	Document toDocument(LocatorPreferencesImpl root) {
		Document document = DocumentHelper.createDocument();
		Element rootElement = document.addElement(ELEMENT_PREFERENCES);
		rootElement.addAttribute("version", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		// The tree is read from the maps directly, because keys() and get() would take node locks,
		// and those must not be taken while the root's monitor is held.
		write(rootElement, "", root); //$NON-NLS-1$
		return document;
	}

	private void write(Element parent, String name, LocatorPreferencesImpl node) {
		Element element = parent.addElement(ELEMENT_NODE);
		element.addAttribute(ATTR_NAME, name);
		for (java.util.Map.Entry<String, String> value : node.getValues().entrySet()) {
			Element entry = element.addElement(ELEMENT_ENTRY);
			entry.addAttribute(ATTR_KEY, value.getKey());
			entry.addAttribute(ATTR_VALUE, value.getValue());
		}
		for (java.util.Map.Entry<String, LocatorPreferencesImpl> child : node.getChildren().entrySet()) {
			write(element, child.getKey(), child.getValue());
		}
	}

	/**
	 * Writes document to locator as indented UTF-8 XML.
	 */
	public void write(ILocator locator, Document document) throws IOException {
		try (OutputStream os = locator.getOutputStream()) {
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8"); //$NON-NLS-1$
			XMLWriter writer = new XMLWriter(os, format);
			writer.write(document);
			// Pushes the writer's buffered output into os before the try closes it.
			writer.flush();
		}
	}

	protected void write(Element parent, Preferences node) throws BackingStoreException {
		Element element = parent.addElement(ELEMENT_NODE);
		element.addAttribute(ATTR_NAME, node.name());
		for (String key : node.keys()) {
			String value = node.get(key, null);
			// A key removed between keys() and get() yields null and is left out.
			if (value != null) {
				Element entry = element.addElement(ELEMENT_ENTRY);
				entry.addAttribute(ATTR_KEY, key);
				entry.addAttribute(ATTR_VALUE, value);
			}
		}
		for (String name : node.childrenNames()) {
			write(element, node.node(name));
		}
	}
}
