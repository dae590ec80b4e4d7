/*
 * Edits the name, modifiers and default value of one argument declaration in text fields, with a
 * label showing the language of the default value. basicUpdateView fills the fields from the
 * declaration, and basicUpdateModel writes them back. getValue calls updateModel first, so every
 * read of the value carries the current text. isValid checks only that a name is given.
 */
package de.obvara.swt.viewer.codeexit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.message.IMessageBundle;

/**
 * Edits an argument declaration in place: its name, modifiers and default value (in the
 * language set, "String" for a constant text). Reading the value ({@link #getValue()}) writes the
 * fields into the declaration.
 */
public class ArgumentDeclarationViewer extends Viewer<ArgumentDeclaration> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Text defaultText;

	private Label languageLabel;

	private String language;

	private Text modifiersText;

	private Text nameText;

	public ArgumentDeclarationViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		ArgumentDeclaration declaration = basicGetValue();
		if (declaration == null) {
			return;
		}
		// Name and modifiers are trimmed. The default text is stored exactly as typed, including
		// blanks and line breaks.
		declaration.setName(nameText.getText().trim());
		declaration.setModifierString(modifiersText.getText().trim());
		declaration.setDefaultValue(defaultText.getText());
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		ArgumentDeclaration declaration = basicGetValue();
		nameText.setText(declaration == null || declaration.getName() == null ? "" : declaration.getName()); //$NON-NLS-1$
		String modifiers = declaration == null ? null : declaration.getModifierString();
		modifiersText.setText(modifiers == null ? "" : modifiers); //$NON-NLS-1$
		Object defaultValue = null;
		// The field shows a value only when there is no default functor; a getDefaultValue(null)
		// that throws leaves the field empty.
		if (declaration != null && declaration.getDefaultFunctor() == null) {
			try {
				defaultValue = declaration.getDefaultValue(null);
			} catch (Exception e) {
				defaultValue = null;
			}
		}
		defaultText.setText(defaultValue == null ? "" : String.valueOf(defaultValue)); //$NON-NLS-1$
		languageLabel.setText(getLanguage());
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		// The style given goes to the text fields, not to the composite.
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		new Label(composite, SWT.NONE).setText(Msg.getString("ArgumentDeclarationViewer.name")); //$NON-NLS-1$
		nameText = new Text(composite, style | SWT.SINGLE);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(composite, SWT.NONE).setText(Msg.getString("ArgumentDeclarationViewer.modifiers")); //$NON-NLS-1$
		modifiersText = new Text(composite, style | SWT.SINGLE);
		modifiersText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(composite, SWT.NONE).setText(Msg.getString("ArgumentDeclarationViewer.default")); //$NON-NLS-1$
		// Sits in the second column next to the "default" label; the default text below spans both
		// columns.
		languageLabel = new Label(composite, SWT.NONE);
		defaultText = new Text(composite, style | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		data.heightHint = 80;
		defaultText.setLayoutData(data);
		return composite;
	}

	public String getLanguage() {
		// With no language set, "String" is reported.
		return language == null ? "String" : language; //$NON-NLS-1$
	}

	/**
	 * The declaration with the fields written into it.
	 */
	@Override
	public ArgumentDeclaration getValue() {
		// Writes the fields into the declaration before returning it, so callers see the text as
		// typed.
		updateModel();
		return super.getValue();
	}

	/**
	 * True if the fields make a declaration (a name is given).
	 */
	public boolean isValid() {
		// A name of blanks only counts as missing, matching the trimming done when the name is
		// written.
		return !nameText.getText().trim().isEmpty();
	}

	public void setLanguage(String language) {
		// Null falls back to "String". The label is updated now only while it exists and is not
		// disposed; otherwise basicUpdateView shows the language later.
		this.language = language == null ? "String" : language; //$NON-NLS-1$
		if (languageLabel != null && !languageLabel.isDisposed()) {
			languageLabel.setText(this.language);
		}
	}

	@Override
	protected void updateEnablement() {
		// nameText is null until createControl has run; the three fields are created together, so
		// one check covers all of them.
		if (nameText != null) {
			nameText.setEnabled(isEnabled());
			modifiersText.setEnabled(isEnabled());
			defaultText.setEnabled(isEnabled());
		}
	}
}
