package de.obvara.security.digest.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A drop down to choose a hash algorithm by its name ("SHA256", ...).
 */
public class HashAlgorithmSelector extends Composite {

	/**
	 * The hash algorithms offered by default.
	 */
	public static final String[] DEFAULT_ALGORITHMS = new String[] { "SHA1", "SHA224", "SHA256", "SHA384", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"SHA512", "RIPEMD160" }; //$NON-NLS-1$ //$NON-NLS-2$

	private final Combo combo;

	public HashAlgorithmSelector(Composite parent, int style) {
		this(parent, style, DEFAULT_ALGORITHMS);
	}

	public HashAlgorithmSelector(Composite parent, int style, String[] algorithms) {
		super(parent, style);
		setLayout(new FillLayout());
		// Read only, so the user can pick only one of the given names and can never type another.
		combo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		combo.setItems(algorithms);
		// SHA256 is preselected. If the given algorithms lack it, nothing is selected at first.
		setSelected("SHA256"); //$NON-NLS-1$
	}

	public void addSelectionListener(SelectionListener listener) {
		combo.addSelectionListener(listener);
	}

	public Combo getCombo() {
		return combo;
	}

	/**
	 * The name of the algorithm chosen, null if none.
	 */
	public String getSelected() {
		int index = combo.getSelectionIndex();
		// A negative index means that no item is selected.
		return index < 0 ? null : combo.getItem(index);
	}

	public void removeSelectionListener(SelectionListener listener) {
		combo.removeSelectionListener(listener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The combo is switched too, so its own enabled state follows the composite.
		combo.setEnabled(enabled);
	}

	/**
	 * Choose the algorithm by name, ignoring case and dashes ("SHA-256" is "SHA256"); an unknown
	 * name clears the choice.
	 */
	public void setSelected(String algorithm) {
		// Only the wanted name loses its dashes. The items are compared as they are, so an item
		// spelled with a dash cannot match.
		String wanted = algorithm == null ? "" : algorithm.replace("-", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String[] items = combo.getItems();
		for (int i = 0; i < items.length; i++) {
			// The first item that matches wins.
			if (items[i].equalsIgnoreCase(wanted)) {
				combo.select(i);
				return;
			}
		}
		combo.deselectAll();
	}
}
