package de.obvara.tools.license;

/**
 * A named value granted by a licence, optionally with a unit ("10;minute").
 */
public class LicenseProperty {

	/**
	 * Written value standing for "no limit"; {@link #getValueInt()} answers -1 for it.
	 */
	public static final String UNLIMITED = "unlimited";

	private final String name;

	private final String value;

	private final LicensePropertyUnit unit;

	public LicenseProperty(String name, String value, LicensePropertyUnit unit) {
		this.name = name;
		this.value = value;
		// A missing unit means TOTAL, so getUnit never answers null.
		this.unit = unit == null ? LicensePropertyUnit.TOTAL : unit;
	}

	/**
	 * Parses the written form "value[;unit]".
	 */
	public static LicenseProperty parse(String name, String text) throws LicenseException {
		// Null text gives the value "", which is not numeric.
		String value = text == null ? "" : text.trim();
		LicensePropertyUnit unit = LicensePropertyUnit.TOTAL;
		// "10; minute" gives value "10" with PER_MINUTE. "10;" gives TOTAL, since an empty unit
		// parses to TOTAL. "10;week" throws.
		int sep = value.indexOf(';');
		if (sep >= 0) {
			unit = LicensePropertyUnit.parse(value.substring(sep + 1));
			if (unit == null) {
				throw new LicenseException("unknown unit in licence property " + name);
			}
			value = value.substring(0, sep).trim();
		}
		return new LicenseProperty(name, value, unit);
	}

	public String getName() {
		return name;
	}

	public LicensePropertyUnit getUnit() {
		return unit;
	}

	public String getValue() {
		return value;
	}

	/**
	 * The value as number; -1 for unlimited, 0 for a value that is no number.
	 */
	public int getValueInt() {
		// Both "unlimited" (any case) and "-1" mean no limit. Any other text that is not an
		// integer answers 0.
		if (UNLIMITED.equalsIgnoreCase(value) || "-1".equals(value)) {
			return -1;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean isNumeric() {
		// "-1" also parses, so it counts as numeric and getValueInt answers -1 for it.
		if (UNLIMITED.equalsIgnoreCase(value)) {
			return true;
		}
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	public String toString() {
		return name + "=" + value + (unit == LicensePropertyUnit.TOTAL ? "" : ";" + unit.getId());
	}
}
