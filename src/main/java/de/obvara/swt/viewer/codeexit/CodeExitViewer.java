/*
 * Edits a code exit through a type combo (left out when a static type is given), an optional name
 * field and a multi-line source field. basicUpdateView copies the code exit into the fields, and
 * basicUpdateModel writes them back. When no code exit exists, basicUpdateModel creates one for
 * the stored owner, but only if a type or a source has been entered. getValue runs updateModel
 * first, so reading the value applies the fields.
 */
package de.obvara.swt.viewer.codeexit;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.codeexit.CodeExitHandlerRegistry;
import de.obvara.tools.message.IMessageBundle;

/**
 * Edits a code exit: its handler type (chosen from the registered handler types, or fixed when a
 * static type is given), optionally its name, and its source. Reading the value writes the fields
 * into the code exit (made for the code exit owner if there was none); an empty source with no
 * type gives null.
 */
public class CodeExitViewer extends Viewer<CodeExit> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Object codeExitOwner;

	private Text nameText;

	private boolean showName;

	private Text sourceText;

	private String staticType;

	private Combo typeCombo;

	public CodeExitViewer(Composite parent, int style, String staticType, boolean showName) {
		super(parent, style, staticType, Boolean.valueOf(showName));
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		// A static type wins over the combo. The combo text is trimmed, the source is not.
		String type = staticType != null ? staticType : typeCombo.getText().trim();
		String source = sourceText.getText();
		CodeExit codeExit = basicGetValue();
		if (codeExit == null) {
			// Example: no code exit, a blank combo and an empty source leave the value null. Any
			// typed type or source creates a new code exit for codeExitOwner and makes it the
			// value.
			if (type.isEmpty() && source.isEmpty()) {
				return;
			}
			codeExit = new CodeExit(codeExitOwner);
			basicSetValue(codeExit);
		}
		// An empty type is stored as null rather than "".
		codeExit.setType(type.isEmpty() ? null : type);
		codeExit.setSource(source);
		// nameText exists only when showName was set; otherwise the name of the code exit is left
		// as it is.
		if (nameText != null) {
			String name = nameText.getText().trim();
			codeExit.setName(name.isEmpty() ? null : name);
		}
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		CodeExit codeExit = basicGetValue();
		// With a static type there is no combo, and the type of the code exit is not shown.
		if (staticType == null) {
			String type = codeExit == null || codeExit.getType() == null ? "" : codeExit.getType(); //$NON-NLS-1$
			typeCombo.setText(type);
		}
		if (nameText != null) {
			nameText.setText(codeExit == null || codeExit.getName() == null ? "" : codeExit.getName()); //$NON-NLS-1$
		}
		sourceText.setText(codeExit == null || codeExit.getSource() == null ? "" : codeExit.getSource()); //$NON-NLS-1$
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite composite = new Composite(parent, style);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		if (staticType == null) {
			new Label(composite, SWT.NONE).setText(Msg.getString("CodeExitViewer.type")); //$NON-NLS-1$
			// A plain DROP_DOWN, not read-only, so a type that is not registered can still be
			// typed. The registered types are listed in sorted order.
			typeCombo = new Combo(composite, SWT.DROP_DOWN);
			String[] types = CodeExitHandlerRegistry.get().getCodeExitHandlerTypes();
			Arrays.sort(types);
			typeCombo.setItems(types);
			typeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		if (showName) {
			new Label(composite, SWT.NONE).setText(Msg.getString("CodeExitViewer.name")); //$NON-NLS-1$
			nameText = new Text(composite, SWT.BORDER | SWT.SINGLE);
			nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		// Spans both columns below the type and name rows; heightHint 80 does not apply here, this
		// field asks for 120.
		sourceText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		data.heightHint = 120;
		sourceText.setLayoutData(data);
		return composite;
	}

	public Object getCodeExitOwner() {
		return codeExitOwner;
	}

	/**
	 * The code exit with the fields written into it, or null.
	 */
	@Override
	public CodeExit getValue() {
		// Applies the fields first; the result is null when nothing was entered and there was no
		// code exit.
		updateModel();
		return super.getValue();
	}

	@Override
	protected void initMemberVariables(Object... initArgs) {
		super.initMemberVariables(initArgs);
		if (initArgs.length > 0 && initArgs[0] instanceof String) {
			staticType = (String) initArgs[0];
		}
		if (initArgs.length > 1 && initArgs[1] instanceof Boolean) {
			showName = ((Boolean) initArgs[1]).booleanValue();
		}
	}

	/**
	 * The owner new code exits are made for.
	 */
	public void setCodeExitOwner(Object codeExitOwner) {
		// A code exit already held is moved to the new owner as well, not only code exits created
		// later.
		this.codeExitOwner = codeExitOwner;
		CodeExit codeExit = basicGetValue();
		if (codeExit != null) {
			codeExit.setOwner(codeExitOwner);
		}
	}

	@Override
	protected void updateEnablement() {
		// sourceText is null until createControl has run. The combo exists only without a static
		// type, and the name field only with showName.
		if (sourceText != null) {
			sourceText.setEnabled(isEnabled());
			if (typeCombo != null) {
				typeCombo.setEnabled(isEnabled());
			}
			if (nameText != null) {
				nameText.setEnabled(isEnabled());
			}
		}
	}
}
