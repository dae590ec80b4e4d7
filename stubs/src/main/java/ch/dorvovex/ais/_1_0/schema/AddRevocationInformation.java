// Stand-in for the remote-signing service (AIS) JAXB schema classes (element AddRevocationInformation).
package ch.dorvovex.ais._1_0.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Optional input asking for the revocation information of the signer's certificates.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "AddRevocationInformation")
public class AddRevocationInformation {
}
