package de.obvara.security.validation;

/**
 * The origin of validation data fetched from a URL.
 */
public class URLOrigin extends Origin {

	private final String url;

	/**
	 * The URL serves as label, tip and the text behind toString.
	 */
	public URLOrigin(String url) {
		super();
		this.url = url;
	}

	@Override
	public String getLabel() {
		return url;
	}

	@Override
	public String getTip() {
		return url;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public boolean isExternal() {
		return true;
	}

	@Override
	public String toString() {
		// Only toString adds the prefix; label and tip give the bare URL.
		return "url " + url; //$NON-NLS-1$
	}

}
