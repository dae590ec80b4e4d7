/*
 * Turns a DOM element into an object of the class named by its "type" attribute. Legacy package
 * names in the type are rewritten first. The type is then copied into a "class" attribute so
 * ElementTools can load the class, and the element is unmarshalled by a JAXB unmarshaller for that
 * class. Marshalling simply returns null.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.tools.dom.ElementElementAdapter;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.jaxb.JAXBTools;

import java.io.IOException;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.w3c.dom.Element;

/**
 * An {@link XmlAdapter} that unmarshals a DOM element into an instance of the
 * class named by the element's "type" attribute.
 */
public class VirtualKeyStoreElementAdapter extends XmlAdapter<Object, Object> {

	public VirtualKeyStoreElementAdapter() {
		super();
	}

	@Override
	public Element marshal(Object v) throws Exception {
		// marshalling is not supported
		return null;
	}

	@Override
	public Object unmarshal(Object element) throws Exception {
		Element realElement = (Element) element;
		String type = realElement.getAttribute("type");
		// Example: "de.obvara.tools.security.virtualkeystore.PEMResolver" becomes
		// "de.obvara.security.virtualkeystore.PEMResolver".
		if (type.startsWith("de.obvara.tools.security.")) {
			// support legacy virtual key stores
			type = type.replace("de.obvara.tools.security.",
					"de.obvara.security.");
		}
		// This changes the caller's element and overwrites any "class" attribute already on it.
		realElement.setAttribute("class", type);
		ElementElementAdapter xmlElementType = new ElementElementAdapter(realElement, null);
		Class clazz = (Class) ElementTools.createClass(xmlElementType, "class",
				Object.class, null);
		try {
			Unmarshaller u = JAXBTools.getUnmarshaller(clazz);
			u.setEventHandler(new ValidationEventHandler() {

				@Override
				public boolean handleEvent(ValidationEvent event) {
					// Events mentioning "unexpected element" are ignored so unknown children do
					// not stop unmarshalling; any other event aborts it.
					if (event.getMessage().indexOf("unexpected element") >= 0) {
						return true;
					}
					return false;
				}
			});
			Object result = u.unmarshal(realElement, clazz);
			// Unmarshalling with a declared type yields a JAXBElement wrapper, and the bound
			// object is its value.
			if (result instanceof JAXBElement) {
				result = ((JAXBElement) result).getValue();
			}
			return result;
		} catch (Exception e) {
			// Failures from the unmarshaller arrive as an IOException with the cause attached.
			// Class loading sits outside the try, so its errors propagate unchanged.
			throw new IOException(e);
		}
	}
}
