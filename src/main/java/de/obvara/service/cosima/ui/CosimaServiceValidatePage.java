/*
 * Shows a titled, empty two-column page for a CosimaService. It reads and writes no service
 * fields, and it leaves committing to the superclass.
 */
package de.obvara.service.cosima.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.cosima.CosimaService;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class CosimaServiceValidatePage extends
		CommonPropertiesPage<CosimaService> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public CosimaServiceValidatePage() {
		super(Msg.getString("CosimaServiceValidatePage.label")); //$NON-NLS-1$
	}

	@Override
	protected void basicUpdateView() {
		CosimaService content = getObject();
		if (content == null) {
			return;
		}
	}

	@Override
	public void createControl(Composite parent) {
		Composite page = new Composite(parent, SWT.NONE);
		setControl(page);
		GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, false);
		page.setLayout(gridLayout);
	}

	/**
	 * Both branches return the superclass result, so the null check does not change what is
	 * committed.
	 */
	@Override
	protected boolean pageCommit() {
		CosimaService content = getObject();
		if (content == null) {
			return super.pageCommit();
		}
		return super.pageCommit();
	}

}
