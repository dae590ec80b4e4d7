/*
 * Enforces one licensed quantity of a product, or of any licence when the product id is null.
 * Every query reads the governing property again through the environment's findAccountProperty, so
 * the limit follows whichever licences are valid at that moment, while the usage charged so far
 * stays in this object. withdraw checks that the property exists, reads its value and unit, then
 * either slides a time window of charge times or adds to a running total.
 */
package de.obvara.tools.license;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The account of one product feature, read from the valid licences of the
 * {@link LicenseEnvironment} on each call. Usage is counted in memory: per time window for
 * rated quantities, in total otherwise.
 */
class LicenseAccount implements ILicenseAccount {

	private final LicenseEnvironment environment;

	private final String productId;

	private final String name;

	/**
	 * Quantity granted when the property's value is "true" instead of a number; it stays 0 until
	 * setValueUnit is called.
	 */
	private int defaultValue = 0;

	private LicensePropertyUnit defaultUnit = LicensePropertyUnit.TOTAL;

	/** Times of the charged units, for rated quantities. */
	private final Deque<Long> charges = new ArrayDeque<>();

	/**
	 * Units charged so far for accounts without a time window; nothing here lowers it, so the
	 * limit acts as a lifetime cap for this object.
	 */
	private long total = 0;

	LicenseAccount(LicenseEnvironment environment, String productId, String name) {
		this.environment = environment;
		this.productId = productId;
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getProductId() {
		return productId;
	}

	protected LicenseProperty getProperty() {
		return environment.findAccountProperty(productId, name);
	}

	@Override
	public synchronized LicensePropertyUnit getUnit() {
		LicenseProperty property = getProperty();
		if (property != null && property.isNumeric()) {
			return property.getUnit();
		}
		// Also reached when no licence defines the property.
		return defaultUnit;
	}

	@Override
	public synchronized int getValue() {
		LicenseProperty property = getProperty();
		if (property == null) {
			return 0;
		}
		if (property.isNumeric()) {
			return property.getValueInt();
		}
		// enabled without a quantity of its own ("true")
		return "true".equalsIgnoreCase(property.getValue()) ? defaultValue : 0;
	}

	@Override
	public boolean isDefined() {
		return getProperty() != null;
	}

	@Override
	public synchronized void setValueUnit(int value, LicensePropertyUnit unit) {
		this.defaultValue = value;
		this.defaultUnit = unit == null ? LicensePropertyUnit.TOTAL : unit;
	}

	@Override
	public synchronized void withdraw(int units) throws LicenseException {
		if (!isDefined()) {
			throw new LicenseException("not licensed: " + describe());
		}
		int value = getValue();
		// -1 stands for unlimited, and nothing is recorded in that case.
		if (value == -1) {
			return;
		}
		LicensePropertyUnit unit = getUnit();
		long now = System.currentTimeMillis();
		if (unit.getWindowMillis() > 0) {
			// Drop charges older than one window. For example, with PER_MINUTE and now = 120000, a
			// charge at 60000 is removed (60000 <= 60000) and a charge at 60001 is kept.
			while (!charges.isEmpty() && charges.peekFirst() <= now - unit.getWindowMillis()) {
				charges.removeFirst();
			}
			// The check runs before anything is recorded, so a refused request charges nothing.
			// With value 5 and 4 charges in the window, a request for 2 is refused.
			if (charges.size() + units > value) {
				throw new LicenseException("licence limit of " + value + " per " + unit.getId()
						+ " reached: " + describe());
			}
			// One time entry per unit, so the deque can hold up to value entries per window.
			for (int i = 0; i < units; i++) {
				charges.addLast(now);
			}
		} else {
			if (total + units > value) {
				throw new LicenseException("licence limit of " + value + " reached: " + describe());
			}
			total += units;
		}
	}

	private String describe() {
		return productId == null ? name : productId + "/" + name;
	}

	@Override
	public String toString() {
		return "LicenseAccount " + describe();
	}
}
