/*
 * Creates objects for the digester rules, choosing by the name of the current XML element.
 */
package de.obvara.directorysigner.component;

import org.apache.commons.digester.AbstractObjectCreationFactory;
import org.xml.sax.Attributes;

public class ComponentDigesterObjectFactory extends AbstractObjectCreationFactory {

	/**
	 * @see org.apache.commons.digester.AbstractObjectCreationFactory#createObject(org.xml.sax.Attributes)
	 */
	public Object createObject(Attributes attributes) throws Exception {
		// A "component" element gives an empty CPComponent. A "file" element copies its name,
		// algorithm and digest attributes into a new CPFile. A missing algorithm attribute sets
		// null in place of the "SHA1" default.
		String operation = digester.getCurrentElementName();
		if (operation.equals("component")) {
			return new CPComponent();
		} else if (operation.equals("file")) {
			CPFile item = new CPFile();
			item.setName(attributes.getValue("name"));
			item.setHashAlgorithmName(attributes.getValue("algorithm"));
			item.setDigest(attributes.getValue("digest"));
			return item;
		} else {
			return null;
		}
	}
}
