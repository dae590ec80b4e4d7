package de.obvara.swt.dialog;

import de.obvara.swt.viewer.codeexit.ArgumentDeclarationViewer;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ArgumentDeclarationDialog extends Dialog {

	/**
	 * Argument declaration being edited
	 */
	private ArgumentDeclaration argumentDeclaration;

	/**
	 * jface custom control
	 */
	private ArgumentDeclarationViewer cArgumentDeclaration;

	/**
	 * Passed to the viewer in updateView, so it must be set before the dialog area is created.
	 */
	private String language = "String";

	public ArgumentDeclarationDialog(Shell pParent,
			ArgumentDeclaration pArgumentDeclaration) {
		super(pParent);
		argumentDeclaration = pArgumentDeclaration;
	}

	/**
	 * Hook method that is called to configure the shell. This method is called
	 * immediately after the shell has been created and before
	 * <code>createContents</code> is called for the first time.
	 * 
	 * @param pShell
	 *            the shell to configure
	 */
	@Override
	protected void configureShell(Shell pShell) {
		super.configureShell(pShell);
		// The title reads the declaration's name, so a null declaration fails at this point.
		pShell.setText("Argument Deklaration '" + argumentDeclaration.getName()
				+ "'");
		SWTTools.configureShell(pShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite areaComposite = new Composite(parent, SWT.NONE);
		GridLayout areaCompositeLayout = new GridLayout(1, false);
		SWTTools.configureLayout(areaCompositeLayout, true);
		areaComposite.setLayout(areaCompositeLayout);
		areaComposite.setLayoutData(new GridData(GridData.FILL,
				GridData.FILL, true, true));
		applyDialogFont(areaComposite);
		cArgumentDeclaration = new ArgumentDeclarationViewer(areaComposite,
				SWT.BORDER);
		GridData textData = new GridData(GridData.FILL, GridData.FILL,
				true, true);
		cArgumentDeclaration.getControl().setLayoutData(textData);
		// This fills the viewer from the declaration after the viewer exists. updateView must not
		// run before createDialogArea.
		updateView();
		return areaComposite;
	}

	/**
	 * Return the argument declaration.
	 * 
	 * @return ArgumentDeclaration
	 */
	public ArgumentDeclaration getArgumentDeclaration() {
		return argumentDeclaration;
	}

	/**
	 * @return Returns the language.
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * Return whether this shell is supposed to be resizable. The resizable
	 * behavior can be used in dialogs for complex contents. Subclasses may
	 * override. The default value is <code>false</code>.
	 * 
	 * @return boolean
	 */
	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void okPressed() {
		// Validation is skipped when the viewer was never built. The getValue call that follows
		// still dereferences it.
		if (cArgumentDeclaration != null) {
			// An invalid input keeps the dialog open because super.okPressed, which closes the
			// dialog with OK, is not reached.
			if (!cArgumentDeclaration.isValid()) {
				return;
			}
		}
		// The value returned here is discarded. Any effect comes only from the viewer writing into
		// the declaration it was given.
		cArgumentDeclaration.getValue();
		super.okPressed();
	}

	/**
	 * @param language
	 *            The language to set.
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	protected void updateView() {
		cArgumentDeclaration.setValue(argumentDeclaration);
		cArgumentDeclaration.setLanguage(getLanguage());
	}

}
