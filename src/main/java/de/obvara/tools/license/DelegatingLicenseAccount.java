package de.obvara.tools.license;

/**
 * A licence account that picks the account it forwards to on each call, see
 * {@link #getBaseAccount()}.
 */
public abstract class DelegatingLicenseAccount implements ILicenseAccount {

	/**
	 * The account to forward the current call to.
	 */
	protected abstract ILicenseAccount getBaseAccount();

	@Override
	public String getName() {
		// Every method asks for the base account again, so consecutive calls may reach different
		// accounts.
		return getBaseAccount().getName();
	}

	@Override
	public String getProductId() {
		return getBaseAccount().getProductId();
	}

	@Override
	public LicensePropertyUnit getUnit() {
		return getBaseAccount().getUnit();
	}

	@Override
	public int getValue() {
		return getBaseAccount().getValue();
	}

	@Override
	public boolean isDefined() {
		return getBaseAccount().isDefined();
	}

	@Override
	public void setValueUnit(int value, LicensePropertyUnit unit) {
		getBaseAccount().setValueUnit(value, unit);
	}

	@Override
	public void withdraw(int units) throws LicenseException {
		// The LicenseException of the base account passes through unchanged.
		getBaseAccount().withdraw(units);
	}
}
