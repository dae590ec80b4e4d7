// Stand-in for the sign-me SDK (de.bdr.signme) API v2 data class VersionAndDate.
package de.bdr.signme.api.v2.gen;

/**
 * Version and build date of the sign-me service.
 */
public class VersionAndDate {

	private String version;

	private String date;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
