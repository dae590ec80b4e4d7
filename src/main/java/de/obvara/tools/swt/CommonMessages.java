package de.obvara.tools.swt;

/**
 * Texts shared by SWT controls.
 */
public class CommonMessages {

	/** Shown for "nothing selected" in lists and combos. */
	public static final String NoSelection = PACKAGE.Messages
			.getString("CommonMessages.NoSelection"); //$NON-NLS-1$

	/**
	 * Not instantiable; NoSelection is looked up once, when the class is initialized.
	 */
	private CommonMessages() {
	}
}
