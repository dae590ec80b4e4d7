package de.obvara.tools.license;

/**
 * A product (id and version) that licences may be issued for. Installed products are known
 * to the {@link LicenseEnvironment}; a licence for a product applies to the installed version
 * only when its version range allows it.
 */
public class LicenseProduct {

	private String id;

	private String version;

	public String getId() {
		return id;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Registers this product with the licence environment.
	 */
	public void install() {
		// An id is required because products are stored by id. Installing another product with the
		// same id replaces the earlier one.
		if (id == null) {
			throw new IllegalStateException("product id missing");
		}
		LicenseEnvironment.get().installProduct(this);
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String toString() {
		// A missing id or version prints as "null".
		return id + " " + version;
	}
}
