/*
 * An SWT property page that lets the user choose which registered GenericAPI acts as the
 * implementor prototype of an ObjectBasedService. createControl fills a read-only combo with the
 * ids of all registered APIs, and basicUpdateView preselects the id of the current prototype.
 * pageCommit looks up the selected id and stores that API on the service. supports shows the page
 * only for services whose prototype is already a GenericAPI, which the casts in this page rely on.
 */
package com.rentatix.service.functor.ui.swt;

import com.rentatix.api.GenericAPI;
import com.rentatix.api.GenericAPIRegistry;
import com.rentatix.api.GenericAPITools;
import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.service.functor.ObjectBasedService;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class GenericAPIServicePage extends CommonPropertiesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private ComboViewer cAPI;

	public GenericAPIServicePage() {
		super(Msg.getString("GenericAPIServicePage.title"));
	}

	protected void basicUpdateView() {
		// The cast is valid because supports admits only services whose prototype is a GenericAPI.
		String id = ((GenericAPI) myObject().getImplementorPrototype()).getId();
		if (!StringTools.isEmpty(id)) {
			// An empty or null id leaves the combo without a selection.
			cAPI.setSelection(new StructuredSelection(id));
		}
	}

	public void createControl(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setControl(panel);
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		panel.setLayout(layout);
		Label lAPI = new Label(panel, SWT.NONE);
		lAPI.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		lAPI.setText("API");
		// Read-only, so the user can pick only ids that come from getAPIs.
		cAPI = new ComboViewer(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData gCmd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		cAPI.getControl().setLayoutData(gCmd);
		cAPI.setContentProvider(new ArrayContentProvider());
		cAPI.setInput(getAPIs());
	}

	/**
	 * @return A list of all registered GenericAPI ids
	 * 
	 */
	protected List getAPIs() {
		GenericAPI[] genericAPIs = GenericAPIRegistry.get().getGenericAPIs();
		List rc = new ArrayList();
		for (int i = 0; i < genericAPIs.length; i++) {
			rc.add(genericAPIs[i].getId());
		}
		return rc;
	}

	/**
	 * Convenience method to avoid repeated cast or getter call
	 * 
	 */
	protected ObjectBasedService myObject() {
		return (ObjectBasedService) getObject();
	}

	protected boolean pageCommit() {
		// The combo allows a single choice, so the first selected element is the chosen API id.
		String id = (String) ((IStructuredSelection) cAPI.getSelection())
				.getFirstElement();
		myObject().setImplementorPrototype(GenericAPITools.getGenericAPI(id));
		return super.pageCommit();
	}

	public boolean supports(ISettingsContext context) {
		if (!super.supports(context)) {
			return false;
		}
		// Besides the superclass checks, the page applies only when the service's prototype is a
		// GenericAPI.
		return ((ObjectBasedService) context.getObject()).getImplementorPrototype() instanceof GenericAPI;
	}

}
