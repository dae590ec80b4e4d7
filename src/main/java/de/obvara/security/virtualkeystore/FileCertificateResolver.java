package de.obvara.security.virtualkeystore;

/**
 * A <code>CERResolver</code> that accepts an additional id and discards it.
 */
public class FileCertificateResolver extends CERResolver {

	public FileCertificateResolver() {
		super();
	}

	/**
	 * The id is discarded; getId always returns 0.
	 */
	public FileCertificateResolver(String path, int id) {
		super(path);
	}

	public int getId() {
		return 0;
	}

	public void setId(int id) {
		// NOP
	}
}
