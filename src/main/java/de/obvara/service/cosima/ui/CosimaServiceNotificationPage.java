/*
 * Edits the notifier of a CosimaService through a single CodeExitViewer that fills the page. The
 * stored notifier type and source are wrapped in a CodeExit for display, and on commit they are
 * unpacked from the viewer's value back into the two service properties.
 */
package de.obvara.service.cosima.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.cosima.CosimaService;
import de.obvara.swt.viewer.codeexit.CodeExitViewer;
import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class CosimaServiceNotificationPage extends
		CommonPropertiesPage<CosimaService> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private CodeExitViewer cCodeExit;

	public CosimaServiceNotificationPage() {
		super(Msg.getString("CosimaServiceNotificationPage.label")); //$NON-NLS-1$
	}

	@Override
	protected void basicUpdateView() {
		CosimaService content = getObject();
		// The owner is handed over before the null check, so the viewer also receives a null owner
		// when no service is attached.
		cCodeExit.setCodeExitOwner(content);
		if (content == null) {
			return;
		}
		CodeExit value = new CodeExit(content);
		value.setType(content.getNotifierType());
		value.setSource(content.getNotifierSource());
		cCodeExit.setValue(value);
	}

	@Override
	public void createControl(Composite parent) {
		Composite page = new Composite(parent, SWT.NONE);
		setControl(page);
		GridLayout gridLayout = new GridLayout(1, false);
		SWTTools.configureLayout(gridLayout, false);
		page.setLayout(gridLayout);
		cCodeExit = new CodeExitViewer(page, SWT.NONE, null, false);
		GridData gdExit = new GridData(SWT.FILL, SWT.FILL, true, true);
		cCodeExit.getControl().setLayoutData(gdExit);
	}

	@Override
	protected boolean pageCommit() {
		CosimaService content = getObject();
		if (content == null) {
			return super.pageCommit();
		}
		CodeExit value = cCodeExit.getValue();
		// An empty viewer value clears both the type and the source, so they are never left half
		// set.
		if (value == null) {
			content.setNotifierType(null);
			content.setNotifierSource(null);
		} else {
			content.setNotifierType(value.getType());
			content.setNotifierSource(value.getSource());
		}
		return super.pageCommit();
	}
}
