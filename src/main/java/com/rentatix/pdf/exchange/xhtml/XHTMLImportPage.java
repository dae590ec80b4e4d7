/*
 * Wizard page with one read-only combo of parser modes taken from EnumParserMode.META. update
 * selects the mode stored under the "parserMode" wizard argument, and pageCommit writes the chosen
 * mode's id back under that key. createControl has to build the combo before update runs, because
 * update uses parserModeCombo.
 */
package com.rentatix.pdf.exchange.xhtml;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class XHTMLImportPage extends CommonWizardPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;
	
	public static final String PAGE_NAME = "HTMLImportPage"; //$NON-NLS-1$
	
	private ComboViewer parserModeCombo;

	public XHTMLImportPage() {
		super(PAGE_NAME);
		setTitle( Msg.getString("XHTMLImportPage.title")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		SWTTools.configureLayout(layout, true);
		container.setLayout(layout);
		
		Label parserModeLabel = new Label(container, SWT.NONE);
		parserModeLabel.setText(Msg.getString("XHTMLImportPage.LabelParserMode")); //$NON-NLS-1$
		
		// Read-only, so the user can only pick one of the listed modes and cannot type free text.
		Combo parserMode = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData gd = new GridData(SWT.NONE, SWT.NONE, false, false);
		gd.widthHint = 100;
		parserMode.setLayoutData(gd);
		parserModeCombo = new ComboViewer(parserMode);
		parserModeCombo.setContentProvider(new EnumerationContentProvider());
		parserModeCombo.setLabelProvider(new EnumerationLabelProvider());
		// Passing META as input lets the enumeration providers list the parser modes and their
		// labels.
		parserModeCombo.setInput(EnumParserMode.META);
		
		setControl(container);
		// update runs once the combo exists, so it can select the mode already held in the wizard
		// arguments.
		update();
	}

	@Override
	protected boolean pageCommit() {
		EnumParserMode parserMode = (EnumParserMode) ((IStructuredSelection)parserModeCombo.getSelection()).getFirstElement();
		// The enum's id is stored, not the enum itself. update reads the same "parserMode" key
		// through ArgTools.getEnumItem with the same META.
		getArgs().put("parserMode", parserMode.getId()); //$NON-NLS-1$
		return super.pageCommit();
	}
	
	@Override
	protected void update() {
		super.update();
		
		// Resolves the "parserMode" argument against META, so the combo shows the stored mode each
		// time the page updates.
		EnumParserMode args = (EnumParserMode) ArgTools.getEnumItem(
				getArgs(), EnumParserMode.META, "parserMode"); //$NON-NLS-1$
		parserModeCombo.setSelection(new StructuredSelection(args));
	}
}
