// Stand-in for the OASIS DSS asynchronous processing profile JAXB schema classes (object factory).
package oasis.names.tc.dss._1_0.profiles.asynchronousprocessing._1;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Factory of the schema classes and element declarations of namespace urn:oasis:names:tc:dss:1.0:profiles:asynchronousprocessing:1.0.
 */
@XmlRegistry
public class ObjectFactory {

	public PendingRequest createPendingRequest() {
		return new PendingRequest();
	}
}
