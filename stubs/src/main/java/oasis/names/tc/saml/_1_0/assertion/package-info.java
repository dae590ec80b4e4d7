// Stand-in for the OASIS SAML 1.0 assertion JAXB schema classes (schema namespace binding).
@javax.xml.bind.annotation.XmlSchema(namespace = "urn:oasis:names:tc:SAML:1.0:assertion", elementFormDefault = javax.xml.bind.annotation.XmlNsForm.QUALIFIED)
package oasis.names.tc.saml._1_0.assertion;
