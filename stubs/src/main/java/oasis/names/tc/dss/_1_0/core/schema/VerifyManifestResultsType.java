// Stand-in for the OASIS DSS 1.0 core JAXB schema classes (schema type VerifyManifestResultsType).
package oasis.names.tc.dss._1_0.core.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Results of manifest verification (no content used).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VerifyManifestResultsType", propOrder = {})
public class VerifyManifestResultsType {
}
