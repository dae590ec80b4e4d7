// Stand-in for the ETSI TS 102 231 v2 trust-service status list JAXB schema classes (schema type TSLSchemeInformationType).
package org.etsi.uri._02231.v2_;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Scheme information of a trust-service status list (no content used).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TSLSchemeInformationType", propOrder = {})
public class TSLSchemeInformationType {
}
