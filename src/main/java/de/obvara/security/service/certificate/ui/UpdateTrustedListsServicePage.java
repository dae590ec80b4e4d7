/*
 * Properties page for an UpdateTrustedListsService with no editable settings: it builds an empty
 * two-column panel, and its view update and commit only fetch the attached service before the
 * superclass handles the rest.
 */
package de.obvara.security.service.certificate.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.security.service.certificate.UpdateTrustedListsService;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class UpdateTrustedListsServicePage extends CommonPropertiesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public UpdateTrustedListsServicePage() {
		super(Msg.getString(
				"UpdateTrustedListsServicePage.title")); //$NON-NLS-1$
	}

	@Override
	protected void basicUpdateView() {
		UpdateTrustedListsService service = myObject();
		if (service == null) {
			return;
		}
	}

	public void createControl(Composite parent) {
		// Registers the composite as the page control, then gives it a grid of two columns that
		// are not forced to equal width.
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, false);
		composite.setLayout(gridLayout);
	}

	protected UpdateTrustedListsService myObject() {
		return (UpdateTrustedListsService) getObject();
	}

	/**
	 * Either branch ends in super.pageCommit(), so a missing service changes nothing about the
	 * result.
	 */
	@Override
	protected boolean pageCommit() {
		UpdateTrustedListsService service = myObject();
		if (service == null) {
			return super.pageCommit();
		}
		return super.pageCommit();
	}

}
