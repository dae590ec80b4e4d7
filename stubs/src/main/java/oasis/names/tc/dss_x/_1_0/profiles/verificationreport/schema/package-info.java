// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema namespace binding).
@javax.xml.bind.annotation.XmlSchema(namespace = "urn:oasis:names:tc:dss-x:1.0:profiles:verificationreport:schema#", elementFormDefault = javax.xml.bind.annotation.XmlNsForm.QUALIFIED)
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;
