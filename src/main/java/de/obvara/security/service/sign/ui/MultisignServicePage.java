/*
 * Edits a multisign service in a two-column property page, with label and field rows for host,
 * port, user, password and signer factory. basicUpdateView copies the service's values into the
 * fields and selects the factory matching the stored signer id. basicUpdateModel copies the fields
 * back and stores the selected factory's id, and pageCommit runs it before the inherited commit.
 * Both update methods use the widgets that createControl builds, so it must run first, and both
 * return early when no service is bound.
 */
package de.obvara.security.service.sign.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.security.service.sign.MultisignService;
import de.obvara.swt.viewer.common.IntegerViewer;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.PresentationLabelProvider;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.validation.IValidationResult;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class MultisignServicePage extends CommonPropertiesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private ComboViewer cSignerFactory;

	private TextViewer cUser;

	private TextViewer cPassword;

	private TextViewer cHost;

	private IntegerViewer cPort;

	/**
	 * The list of all available signer factories
	 */
	private List<IFactory> signerFactories;

	public MultisignServicePage() {
		super(Msg.getString("MultisignServicePage.title")); //$NON-NLS-1$
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		// The inherited update runs first. The four connection fields are then copied one to one,
		// with the port read as an int from the integer viewer.
		IValidationResult validationResult = super.basicUpdateModel();
		if (myObject() == null) {
			return validationResult;
		}

		myObject().setHost(cHost.stringValue());
		myObject().setPort(cPort.intValue());
		myObject().setUser(cUser.stringValue());
		myObject().setPassword(cPassword.stringValue());

		// The combo is read-only and its input is the factory list, so the first selected element
		// is an IFactory whose id becomes the service's signer.
		IFactory factory = (IFactory) ((IStructuredSelection) cSignerFactory
				.getSelection()).getFirstElement();
		myObject().setSigner(factory.getId());
		return validationResult;
	}

	@Override
	protected void basicUpdateView() {
		MultisignService object = myObject();
		if (object == null) {
			return;
		}

		cHost.setValue(object.getHost());
		cPort.setValue(object.getPort());
		cUser.setValue(object.getUser());
		cPassword.setValue(object.getPassword());

		String signerId = object.getSigner();
		// A stored id that names a factory outside the defaults adds that factory to the list and
		// selects it. An id that resolves to nothing selects the first default factory instead.
		IFactory signerFactory = Outlet.get().lookupFactory(signerId);

		if (signerFactory != null) {
			if (!getSignerFactories().contains(signerFactory)) {
				getSignerFactories().add(signerFactory);
			}
		} else {
			signerFactory = getSignerFactories().get(0);
		}

		ISelection signerFactorySelection = new StructuredSelection(
				signerFactory);
		// The input goes in before the selection so that the selected factory is already one of
		// the combo's elements.
		cSignerFactory.setInput(getSignerFactories());
		cSignerFactory.setSelection(signerFactorySelection);
	}

	public void createControl(Composite parent) {
		Composite panel = new Composite(parent, SWT.NULL);
		setControl(panel);
		// Two columns: each row is a left-aligned label followed by a field that grabs the
		// remaining horizontal space.
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		panel.setLayout(layout);

		{
			Label label = new Label(panel, SWT.NULL);
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			label.setText(Msg.getString("MultisignServicePage.host.label")); //$NON-NLS-1$
		}
		{
			cHost = new TextViewer(panel, SWT.BORDER);
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			cHost.getControl().setLayoutData(data);
		}

		{
			Label label = new Label(panel, SWT.NULL);
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			label.setText(Msg.getString("MultisignServicePage.port.label")); //$NON-NLS-1$
		}
		{
			cPort = new IntegerViewer(panel, SWT.BORDER);
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			cPort.getControl().setLayoutData(data);
		}

		{
			Label label = new Label(panel, SWT.NULL);
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			label.setText(Msg.getString("MultisignServicePage.user.label")); //$NON-NLS-1$
		}
		{
			cUser = new TextViewer(panel, SWT.BORDER);
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			cUser.getControl().setLayoutData(data);
		}

		{
			Label label = new Label(panel, SWT.NULL);
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			label.setText(Msg.getString("MultisignServicePage.password.label")); //$NON-NLS-1$
		}
		{
			cPassword = new TextViewer(panel, SWT.BORDER);
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			cPassword.getControl().setLayoutData(data);
		}

		{
			Label label = new Label(panel, SWT.NULL);
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			label.setText(Msg.getString("MultisignServicePage.signerFactory.label")); //$NON-NLS-1$
		}

		{
			cSignerFactory = new ComboViewer(panel, SWT.DROP_DOWN
					| SWT.READ_ONLY);
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			cSignerFactory.getControl().setLayoutData(data);
			ArrayContentProvider contentProvider = new ArrayContentProvider();
			cSignerFactory.setContentProvider(contentProvider);
			cSignerFactory
					.setLabelProvider(new PresentationLabelProvider(null));
		}
	}

	/**
	 * Resolved once from three fixed factory ids through the outlet. Any id without a registered
	 * factory is left out, so the list can hold fewer than three entries.
	 */
	protected List<IFactory> getSignerFactories() {
		if (signerFactories == null) {
			signerFactories = new ArrayList<IFactory>();
			IFactory factory = null;
			factory = Outlet.get().lookupFactory(
					"com.rentatix.security.document.signing.DocumentSignerFactory");
			if (factory != null) {
				signerFactories.add(factory);
			}
			factory = Outlet
					.get()
					.lookupFactory(
							"com.rentatix.security.method.pdf.signing.PDFDocumentSignerFactory");
			if (factory != null) {
				signerFactories.add(factory);
			}
			factory = Outlet
					.get()
					.lookupFactory(
							"com.rentatix.security.method.pkcs7.signing.PKCS7DocumentSignerFactory");
			if (factory != null) {
				signerFactories.add(factory);
			}
		}
		return signerFactories;
	}

	protected MultisignService myObject() {
		return (MultisignService) getObject();
	}

	/**
	 * Pushes the field values into the service first, so the inherited commit sees the edited
	 * host, port, user, password and signer.
	 */
	protected boolean pageCommit() {
		basicUpdateModel();
		return super.pageCommit();
	}

}
