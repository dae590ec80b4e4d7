// Stand-in for the ETSI TS 102 231 v2 trust-service status list JAXB schema classes (schema namespace binding).
@javax.xml.bind.annotation.XmlSchema(namespace = "http://uri.etsi.org/02231/v2#", elementFormDefault = javax.xml.bind.annotation.XmlNsForm.QUALIFIED)
package org.etsi.uri._02231.v2_;
