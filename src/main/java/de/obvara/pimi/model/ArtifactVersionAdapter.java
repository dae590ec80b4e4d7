/*
 * Converts ArtifactVersion to and from dotted text for JAXB, using getValue and parse, so a
 * version field is stored as a string.
 */
package de.obvara.pimi.model;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ArtifactVersionAdapter extends
		XmlAdapter<String, ArtifactVersion> {

	@Override
	public String marshal(ArtifactVersion version) throws Exception {
		return version.getValue();
	}

	@Override
	public ArtifactVersion unmarshal(String value) throws Exception {
		return ArtifactVersion.parse(value);
	}

}
