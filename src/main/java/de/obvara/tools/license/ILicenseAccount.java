package de.obvara.tools.license;

/**
 * A countable licence feature of a product: how many units may be used (absolute or per time
 * window), as granted by a valid licence. An account no licence defines grants nothing.
 */
public interface ILicenseAccount {

	/**
	 * Name and product id identify the account. The quantity and unit come from the licences in
	 * force.
	 */
	public String getName();

	public String getProductId();

	/**
	 * The unit of the granted quantity.
	 */
	public LicensePropertyUnit getUnit();

	/**
	 * The granted quantity, -1 for unlimited, 0 when no licence defines the account.
	 */
	public int getValue();

	/**
	 * True when a valid licence defines this account.
	 */
	public boolean isDefined();

	/**
	 * Sets the quantity used when a licence enables the account without a quantity of its own.
	 */
	public void setValueUnit(int value, LicensePropertyUnit unit);

	/**
	 * Charges units to the account.
	 *
	 * @throws LicenseException
	 *             when the account is not licensed or the granted quantity is used up
	 */
	public void withdraw(int units) throws LicenseException;
}
