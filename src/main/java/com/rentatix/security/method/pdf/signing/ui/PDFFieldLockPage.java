/*
 * Offers a read-only combo of four lock modes and a text field for field names, both prefilled
 * from the wizard args. The text field is enabled only for the last two modes, which need a list.
 * On commit the mode is stored as its name, or null for no locking, and the list is kept only when
 * such a mode is selected.
 */
package com.rentatix.security.method.pdf.signing.ui;

import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.tools.functor.ArgTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Asks which form fields the signature locks (arg <code>lock</code>): none, all, all except or
 * only the fields listed (comma separated names, arg <code>lockFields</code>).
 */
public class PDFFieldLockPage extends AbstractSecurityWizardPage {

	public static final String ID = PDFFieldLockPage.class.getName();

	/**
	 * Combo index equals array index. Index 0 (null) means no locking, and indices 2 and up are
	 * the modes that take a field list; the >= 2 checks below depend on this order.
	 */
	private static final String[] ACTIONS = { null, "All", "Exclude", "Include" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private Combo cAction;

	private Text cFields;

	public PDFFieldLockPage(String pageName) {
		super(pageName);
		setTitle(PACKAGE.Messages.getString("PDFFieldLockPage.Title")); //$NON-NLS-1$
		setMayBeSkipped(true);
	}

	@Override
	protected Control createControlBody(Composite parent) {
		Composite composite = createGridLayoutComposite(parent, 1, false);
		cAction = new Combo(composite, SWT.READ_ONLY);
		cAction.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		for (int i = 0; i < ACTIONS.length; i++) {
			// The null entry takes the label key ending in "None"; the other entries use their own
			// names.
			cAction.add(PACKAGE.Messages.getString("PDFFieldLockPage.Action" + (ACTIONS[i] == null ? "None" : ACTIONS[i]))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String current = ArgTools.getString(getArgs(), "lock", null); //$NON-NLS-1$
		int selected = 0;
		// Starting at 1 skips the null entry. An absent or unmatched lock value keeps index 0, and
		// the comparison is case-sensitive.
		for (int i = 1; i < ACTIONS.length; i++) {
			if (ACTIONS[i].equals(current)) {
				selected = i;
			}
		}
		cAction.select(selected);
		cFields = new Text(composite, SWT.BORDER);
		cFields.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		cFields.setText(ArgTools.getString(getArgs(), "lockFields", "")); //$NON-NLS-1$ //$NON-NLS-2$
		cFields.setEnabled(selected >= 2);
		cAction.addListener(SWT.Selection, e -> cFields.setEnabled(cAction.getSelectionIndex() >= 2));
		return composite;
	}

	@Override
	protected boolean pageCommit() {
		if (cAction != null && !cAction.isDisposed()) {
			int index = cAction.getSelectionIndex();
			// No selection (-1) or index 0 both store null.
			getArgs().put("lock", index <= 0 ? null : ACTIONS[index]); //$NON-NLS-1$
			String fields = cFields.getText().trim();
			// Choosing All clears lockFields even when names were typed; an empty list is also
			// stored as null.
			getArgs().put("lockFields", index >= 2 && !fields.isEmpty() ? fields : null); //$NON-NLS-1$
		}
		return super.pageCommit();
	}
}
