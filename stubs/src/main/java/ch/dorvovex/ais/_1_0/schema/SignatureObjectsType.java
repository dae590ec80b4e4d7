// Stand-in for the remote-signing service (AIS) JAXB schema classes (schema type SignatureObjectsType).
package ch.dorvovex.ais._1_0.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Signature objects of a batch sign response (no content used).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureObjectsType", propOrder = {})
public class SignatureObjectsType {
}
