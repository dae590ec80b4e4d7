/*
 * Edits the argument declaration block of an IDeclarationSupport object, using one
 * ArgumentDeclarationBlockViewer below an "Args" caption. basicUpdateView passes
 * getDeclarationBlock to the viewer, which exists only after createControl has run. pageCommit
 * reads the viewer's value before the inherited commit.
 */
package de.obvara.tools.macro.ui.swt;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.swt.viewer.codeexit.ArgumentDeclarationBlockViewer;
import de.obvara.tools.functor.IDeclarationSupport;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DeclarationSupportPage extends CommonPropertiesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private ArgumentDeclarationBlockViewer cArgumentDeclarationBlock;

	public DeclarationSupportPage() {
	}

	@Override
	protected void basicUpdateView() {
		cArgumentDeclarationBlock.setValue(getObject()
				.getDeclarationBlock());
	}

	@Override
	public void createControl(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		GridData gridData;
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridData);
		setControl(composite);
		final GridLayout gridLayout = new GridLayout(1, false);
		SWTTools.configureLayout(gridLayout, false);
		composite.setLayout(gridLayout);
		final Label label = new Label(composite, SWT.NONE);
		// With one column, the caption sits in its own row above the viewer, and the viewer below
		// takes the remaining space in both directions.
		gridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
		label.setLayoutData(gridData);
		label.setText("Args");
		cArgumentDeclarationBlock = new ArgumentDeclarationBlockViewer(
				composite, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		cArgumentDeclarationBlock.getControl().setLayoutData(gridData);
	}

	@Override
	public IDeclarationSupport getObject() {
		return (IDeclarationSupport) super.getObject();
	}

	@Override
	protected boolean pageCommit() {
		cArgumentDeclarationBlock.getValue();
		return super.pageCommit();
	}

}
