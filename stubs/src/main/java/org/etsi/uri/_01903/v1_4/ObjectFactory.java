// Stand-in for the ETSI XAdES 1.4.1 JAXB schema classes (object factory).
package org.etsi.uri._01903.v1_4;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Factory of the schema classes and element declarations of namespace http://uri.etsi.org/01903/v1.4.1#.
 * The code names no type of this namespace; the factory only joins the JAXB context.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * The factory generated by JAXB for this namespace has create methods for its types and
	 * elements; this one has none.
	 */
	public ObjectFactory() {
	}
}
