// Stand-in for the OASIS DSS asynchronous processing profile JAXB schema classes (schema namespace binding).
@javax.xml.bind.annotation.XmlSchema(namespace = "urn:oasis:names:tc:dss:1.0:profiles:asynchronousprocessing:1.0", elementFormDefault = javax.xml.bind.annotation.XmlNsForm.QUALIFIED)
package oasis.names.tc.dss._1_0.profiles.asynchronousprocessing._1;
