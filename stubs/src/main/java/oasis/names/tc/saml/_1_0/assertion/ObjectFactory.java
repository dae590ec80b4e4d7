// Stand-in for the OASIS SAML 1.0 assertion JAXB schema classes (object factory).
package oasis.names.tc.saml._1_0.assertion;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Factory of the schema classes and element declarations of namespace urn:oasis:names:tc:SAML:1.0:assertion.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Creates only NameIdentifierType; the generated factory has a create method for every
	 * assertion type.
	 */
	public NameIdentifierType createNameIdentifierType() {
		return new NameIdentifierType();
	}
}
