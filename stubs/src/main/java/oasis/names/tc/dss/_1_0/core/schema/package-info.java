// Stand-in for the OASIS DSS 1.0 core JAXB schema classes (schema namespace binding).
@javax.xml.bind.annotation.XmlSchema(namespace = "urn:oasis:names:tc:dss:1.0:core:schema", elementFormDefault = javax.xml.bind.annotation.XmlNsForm.QUALIFIED)
package oasis.names.tc.dss._1_0.core.schema;
