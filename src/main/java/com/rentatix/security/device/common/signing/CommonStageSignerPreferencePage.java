package com.rentatix.security.device.common.signing;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.digest.swt.HashAlgorithmSelector;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.presentation.IPresentationSupport;

import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Base of the preference pages of digest signer factories: the hash algorithm and the signature
 * label, kept in the factory's preferences node <code>args</code>
 * (<code>hashAlgorithm</code>, <code>signatureLabel</code>). Pages build their controls in a two
 * column panel.
 */
public abstract class CommonStageSignerPreferencePage extends CommonPreferencesPage {

	public static final String PREF_ARGS = "args"; //$NON-NLS-1$

	private HashAlgorithmSelector cHashAlgorithm;

	private Text cSignatureLabel;

	protected CommonStageSignerPreferencePage() {
		super();
	}

	protected CommonStageSignerPreferencePage(String title) {
		super(title);
	}

	/**
	 * The page's label: the factory's label, else the page title.
	 */
	protected String basicGetLabel() {
		CommonStageSignerFactory factory = getFactory();
		// A null factory fails the instanceof test, so it falls back to the title, as a null label
		// does.
		if (factory instanceof IPresentationSupport && ((IPresentationSupport) factory).getLabel() != null) {
			return ((IPresentationSupport) factory).getLabel();
		}
		return getTitle();
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// The controls exist only if a subclass built them, so a page may lack either one.
		if (cHashAlgorithm != null && !cHashAlgorithm.isDisposed()) {
			String preferred = getPreferredHashAlgorithmName();
			// With no stored algorithm, the selector keeps its own current choice.
			if (preferred != null) {
				cHashAlgorithm.setSelected(preferred);
			}
		}
		if (cSignatureLabel != null && !cSignatureLabel.isDisposed()) {
			// A missing label shows as empty text.
			cSignatureLabel.setText(getArgsPreferences().get("signatureLabel", "")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Label and selector of the hash algorithms the factory supports (one row of a two column
	 * grid).
	 */
	protected Control createHashAlgorithmSelector(Composite parent) {
		new Label(parent, SWT.NONE).setText(PACKAGE.Messages
				.getString("CommonStageSignerPreferencePage.LabelHashAlgorithm")); //$NON-NLS-1$
		// Without a factory the selector offers its full list; otherwise it offers only the names
		// the factory supports.
		Collection<String> supported = getFactory() == null ? null : getFactory().getSupportedHashAlgorithmNames();
		cHashAlgorithm = supported == null ? new HashAlgorithmSelector(parent, SWT.NONE) : new HashAlgorithmSelector(
				parent, SWT.NONE, supported.toArray(new String[supported.size()]));
		cHashAlgorithm.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return cHashAlgorithm;
	}

	/**
	 * A separator line over two columns.
	 */
	protected Control createSeparator(Composite parent) {
		Label line = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		// It spans both columns so that it takes a whole row of the two column grid.
		line.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		return line;
	}

	/**
	 * Label and text of the signature label (one row of a two column grid).
	 */
	protected Control createSignatureLabel(Composite parent) {
		new Label(parent, SWT.NONE).setText(PACKAGE.Messages
				.getString("CommonStageSignerPreferencePage.LabelSignatureLabel")); //$NON-NLS-1$
		cSignatureLabel = new Text(parent, SWT.BORDER);
		cSignatureLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return cSignatureLabel;
	}

	protected IPreferences getArgsPreferences() {
		// The node is named "args" under the page's preferences, and it is the same node the view
		// reads from.
		return getPreferences().node(PREF_ARGS);
	}

	/**
	 * The signer factory whose settings the page edits.
	 */
	protected abstract CommonStageSignerFactory getFactory();

	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		return getFactory();
	}

	/**
	 * The hash algorithm stored, <code>null</code> if none.
	 */
	protected String getPreferredHashAlgorithmName() {
		return getArgsPreferences().get(ISigner.ARG_HASHALGORITHM, null);
	}

	@Override
	protected boolean pageCommit() {
		// With nothing selected, the stored algorithm is left unchanged.
		if (cHashAlgorithm != null && !cHashAlgorithm.isDisposed() && cHashAlgorithm.getSelected() != null) {
			getArgsPreferences().put(ISigner.ARG_HASHALGORITHM, cHashAlgorithm.getSelected());
		}
		if (cSignatureLabel != null && !cSignatureLabel.isDisposed()) {
			String label = cSignatureLabel.getText().trim();
			// A blank or whitespace-only label removes the key, so it reads back as absent rather
			// than as spaces.
			if (label.isEmpty()) {
				getArgsPreferences().remove("signatureLabel"); //$NON-NLS-1$
			} else {
				getArgsPreferences().put("signatureLabel", label); //$NON-NLS-1$
			}
		}
		// The inherited commit runs after the args are written, so it sees the new values.
		return super.pageCommit();
	}
}
