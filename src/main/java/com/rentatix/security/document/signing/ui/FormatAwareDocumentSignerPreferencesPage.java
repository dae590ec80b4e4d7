/*
 * Keeps the chosen signature format as a factory and mirrors it in a read-only combo built from
 * createFormats. The selection listener writes the combo's choice into the field. setFormat writes
 * the field and then shows it, and showFormat matches by factory id, so any factory with an equal
 * id selects the same entry. setFormat may be called before createFormat: the value is kept and
 * shown once the combo exists.
 */
package com.rentatix.security.document.signing.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.presentation.IPresentationSupport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Base of the preference pages of document signers that write several signature formats: the
 * page offers the formats of {@link #createFormats()} in a drop down.
 */
public abstract class FormatAwareDocumentSignerPreferencesPage extends CommonPreferencesPage {

	private Combo cFormat;

	/**
	 * May be null or hold a factory that is not among formats; in both cases the combo is left
	 * without a selection.
	 */
	private IFactory format;

	private List<IFactory> formats;

	protected FormatAwareDocumentSignerPreferencesPage(String title) {
		super(title);
	}

	/**
	 * Add the format drop down to <code>parent</code>.
	 */
	protected void createFormat(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		composite.setLayout(layout);
		new Label(composite, SWT.NONE).setText(PACKAGE.Messages
				.getString("FormatAwareDocumentSignerPreferencesPage.LabelFormat")); //$NON-NLS-1$
		cFormat = new Combo(composite, SWT.READ_ONLY);
		cFormat.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Copied into a list so that combo item i maps to formats.get(i) for the selection
		// listener and showFormat.
		formats = new ArrayList<IFactory>(createFormats());
		for (IFactory factory : formats) {
			cFormat.add(factory instanceof IPresentationSupport && ((IPresentationSupport) factory).getLabel() != null
					? ((IPresentationSupport) factory).getLabel() : factory.getId());
		}
		cFormat.addListener(SWT.Selection, e -> {
			int index = cFormat.getSelectionIndex();
			format = index < 0 ? null : formats.get(index);
		});
		// Shows a format that was set before the combo was built.
		showFormat();
	}

	/**
	 * The formats offered.
	 */
	protected abstract List<IFactory> createFormats();

	public IFactory getFormat() {
		return format;
	}

	public void setFormat(IFactory format) {
		this.format = format;
		showFormat();
	}

	protected void showFormat() {
		// Before createFormat, or after disposal, only the field is kept.
		if (cFormat == null || cFormat.isDisposed() || formats == null) {
			return;
		}
		for (int i = 0; i < formats.size(); i++) {
			if (format != null && formats.get(i).getId().equals(format.getId())) {
				cFormat.select(i);
				return;
			}
		}
		// A null format or one with no matching id clears the combo while the field keeps its
		// value.
		cFormat.deselectAll();
	}
}
