// Stand-in for the remote-signing service (AIS) JAXB schema classes (schema namespace binding).
@javax.xml.bind.annotation.XmlSchema(namespace = "http://ais.dorvovex.ch/1.0/schema", elementFormDefault = javax.xml.bind.annotation.XmlNsForm.QUALIFIED)
package ch.dorvovex.ais._1_0.schema;
