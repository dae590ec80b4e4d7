// Stand-in for the ETSI XAdES 1.4.1 JAXB schema classes (schema namespace binding).
@javax.xml.bind.annotation.XmlSchema(namespace = "http://uri.etsi.org/01903/v1.4.1#", elementFormDefault = javax.xml.bind.annotation.XmlNsForm.QUALIFIED)
package org.etsi.uri._01903.v1_4;
