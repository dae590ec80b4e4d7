package de.obvara.pdf.pd;

/**
 * The modification detection permission of a certification signature (/P of the DocMDP
 * transform parameters): no changes (1), form fill-in and signing (2), additionally annotations
 * (3). Undefined when no permission is given, Unknown for a value out of range.
 */
public final class MDPPermission {

	/**
	 * The constructor is private, so these five are the only instances and can be compared by
	 * identity.
	 */
	public static final MDPPermission Undefined = new MDPPermission("Undefined", 0); //$NON-NLS-1$

	public static final MDPPermission NoChanges = new MDPPermission("NoChanges", 1); //$NON-NLS-1$

	public static final MDPPermission FillAndSign = new MDPPermission("FillAndSign", 2); //$NON-NLS-1$

	public static final MDPPermission FillSignAndAnnotate = new MDPPermission("FillSignAndAnnotate", 3); //$NON-NLS-1$

	public static final MDPPermission Unknown = new MDPPermission("Unknown", -1); //$NON-NLS-1$

	/**
	 * The permission for a /P value.
	 */
	public static MDPPermission get(int value) {
		// 0 and every value outside 1 to 3 give Unknown; Undefined is never returned here.
		switch (value) {
		case 1:
			return NoChanges;
		case 2:
			return FillAndSign;
		case 3:
			return FillSignAndAnnotate;
		default:
			return Unknown;
		}
	}

	private final String id;

	private final int value;

	private MDPPermission(String id, int value) {
		this.id = id;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	/**
	 * The /P value (0 undefined, -1 unknown).
	 */
	public int getValue() {
		return value;
	}

	@Override
	public String toString() {
		return id;
	}
}
