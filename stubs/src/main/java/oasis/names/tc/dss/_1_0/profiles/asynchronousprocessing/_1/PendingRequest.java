// Stand-in for the OASIS DSS asynchronous processing profile JAXB schema classes (element PendingRequest).
package oasis.names.tc.dss._1_0.profiles.asynchronousprocessing._1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import oasis.names.tc.dss._1_0.core.schema.RequestBaseType;

/**
 * A request polling for the response to an earlier pending request.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {})
@XmlRootElement(name = "PendingRequest")
public class PendingRequest extends RequestBaseType {
}
