/*
 * A wizard page with a single checkbox whose state is kept as the boolean arg
 * "deleteAfterExtract". The box starts from the value in the args and writes its state back under
 * the same key when the page commits.
 */
package com.rentatix.pdf.processor.pageexporter.wizard;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class PageExporterDeleteAfterExtractPage extends CommonWizardPage {
	static final private IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Set only in createControl, so pageCommit depends on the control having been created first.
	 */
	private Button checkButton;

	public PageExporterDeleteAfterExtractPage(String pageName) {
		super(pageName);
		this.setTitle(Msg.getString("PageExporterDeleteAfterExtractPage.title"));
	}

	@Override
	public void createControl(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout panelLayout = new GridLayout();
		panelLayout.numColumns = 1;
		panel.setLayout(panelLayout);

		checkButton = new Button(panel, SWT.CHECK);
		checkButton.setText(Msg
				.getString("PageExporterDeleteAfterExtractPage.label.deleteafterextract"));
		// If the args hold no "deleteAfterExtract" entry, the box starts unchecked.
		checkButton.setSelection(getDefaultDeleteAfterExtract());

		setControl(panel);
	}

	/**
	 * Returns false when the key is missing, and otherwise the stored boolean. pageCommit writes
	 * this same key.
	 */
	protected boolean getDefaultDeleteAfterExtract() {
		return ArgTools.getBool(getArgs(), "deleteAfterExtract",
				false);
	}

	@Override
	protected boolean pageCommit() {
		// Stores the checkbox state as a boxed Boolean, replacing any earlier value, before the
		// inherited commit, whose result decides this method's return.
		getArgs()
				.put(
						"deleteAfterExtract",
						new Boolean(
								checkButton.getSelection()));
		return super.pageCommit();
	}
}
