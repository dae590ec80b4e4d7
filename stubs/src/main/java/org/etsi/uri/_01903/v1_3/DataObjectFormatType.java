// Stand-in for the ETSI XAdES 1.3.2 JAXB schema classes (schema type DataObjectFormatType).
package org.etsi.uri._01903.v1_3;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A data object format (no content used).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataObjectFormatType", propOrder = {})
public class DataObjectFormatType {
}
