package de.obvara.cloudsuite.gears.core.service.meta.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The answer of the service's "meta/version" call: its version string.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseVersion {

	/**
	 * Other fields of the answer are ignored, so the service can add some without breaking this
	 * client.
	 */
	private String version;

	public ResponseVersion() {
		super();
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
