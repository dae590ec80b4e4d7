// Stand-in for the W3C XML Encryption JAXB schema classes (object factory).
package org.w3._2001._04.xmlenc;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Factory of the schema classes and element declarations of namespace http://www.w3.org/2001/04/xmlenc#.
 */
@XmlRegistry
public class ObjectFactory {
}
