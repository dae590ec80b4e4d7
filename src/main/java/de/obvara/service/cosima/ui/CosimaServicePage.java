/*
 * Shows a titled, empty two-column page for a CosimaService. It reads no fields and commits
 * nothing beyond what the superclass does. It extends the raw CommonPropertiesPage type, so the
 * attached object has to be cast.
 */
package de.obvara.service.cosima.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.cosima.CosimaService;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class CosimaServicePage extends CommonPropertiesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public CosimaServicePage() {
		super("Cosima");
	}

	@Override
	protected void basicUpdateView() {
		CosimaService content = myObject();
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
	 * Casts the untyped object from the raw superclass. It returns null when nothing is attached,
	 * which the callers check for.
	 */
	protected CosimaService myObject() {
		return (CosimaService) getObject();
	}

	@Override
	protected boolean pageCommit() {
		CosimaService content = myObject();
		if (content == null) {
			return super.pageCommit();
		}
		return super.pageCommit();
	}

}
