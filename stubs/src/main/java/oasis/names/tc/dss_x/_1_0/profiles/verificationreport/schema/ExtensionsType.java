// Stand-in for the OASIS DSS-X verification report profile JAXB schema classes (schema type ExtensionsType).
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of X.509 extensions.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExtensionsType", propOrder = {"extension"})
public class ExtensionsType {

	@XmlElement(name = "Extension")
	protected List<ExtensionType> extension;

	/**
	 * Live list of the Extension elements, created on first use.
	 */
	public List<ExtensionType> getExtension() {
		if (extension == null) {
			extension = new ArrayList<ExtensionType>();
		}
		return extension;
	}
}
