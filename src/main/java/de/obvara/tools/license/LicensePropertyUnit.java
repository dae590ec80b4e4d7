package de.obvara.tools.license;

/**
 * The unit of a licence quantity: an absolute number or a number per time window.
 */
public enum LicensePropertyUnit {
	/**
	 * Window lengths in milliseconds: 60 000 is one minute, 3 600 000 one hour, 86 400 000 one
	 * day.
	 */
	TOTAL("total", 0), PER_MINUTE("minute", 60_000L), PER_HOUR("hour", 3_600_000L), PER_DAY(
			"day", 86_400_000L);

	private final String id;

	private final long windowMillis;

	LicensePropertyUnit(String id, long windowMillis) {
		this.id = id;
		this.windowMillis = windowMillis;
	}

	/**
	 * The unit for its id as written in a licence; null for an unknown id, TOTAL for none.
	 */
	public static LicensePropertyUnit parse(String id) {
		// Blank means TOTAL, while an unknown id answers null so the caller can reject it.
		// Matching ignores case and surrounding blanks.
		if (id == null || id.isBlank()) {
			return TOTAL;
		}
		for (LicensePropertyUnit unit : values()) {
			if (unit.id.equalsIgnoreCase(id.trim())) {
				return unit;
			}
		}
		return null;
	}

	public String getId() {
		return id;
	}

	/**
	 * Length of the counting window in milliseconds, 0 for an absolute quantity.
	 */
	public long getWindowMillis() {
		return windowMillis;
	}
}
