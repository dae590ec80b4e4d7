/*
 * Edits a keystore signing service in a two-column property page, where a combo picks the signer
 * factory and a digest-signer viewer edits the "digestSigner" entry held in the service's
 * declaration block. basicUpdateView reads that block into a cached argument set, shows the entry
 * in the viewer and selects the factory matching the stored signer id. basicUpdateModel writes the
 * entry back as two constant declarations and stores the id of the selected factory. Both update
 * methods use the widgets built by createControl, so it must run first, and both return early when
 * no service is bound.
 */
package de.obvara.security.service.sign.ui;

import com.rentatix.claptz.common.processor.ProcessorCallInstanceSpec;
import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.security.device.keystore.signing.ui.KeyStoreDigestSignerCallViewer;

import de.obvara.security.service.sign.KeystoreService;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.ArgumentDeclarator;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.swt.PresentationLabelProvider;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class KeystoreServicePage extends CommonPropertiesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	private ComboViewer cSignerFactory;

	private KeyStoreDigestSignerCallViewer argsViewer;

	/**
	 * The list of all available signer factories
	 */
	private List<IFactory<?>> signerFactories;

	/**
	 * Argument view of the service's declaration block, built on first use by getValueAsArgs and
	 * then kept, so view and model updates work on the same instance.
	 */
	private IArgs valueAsArgs;

	public KeystoreServicePage() {
		super(Msg.getString("KeystoreServicePage.title")); //$NON-NLS-1$
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		// The inherited update runs first and its result is kept; with no service bound there is
		// nothing to write, so that result is returned unchanged.
		IValidationResult validationResult = super.basicUpdateModel();
		if (myObject() == null) {
			return validationResult;
		}

		// update declarations from digest signer
		argsViewer.getValue();
		InstanceSpec spec = InstanceSpec.get(getValueAsArgs(), "digestSigner",
				Object.class, null);
		try {
			// The factory and args of the "digestSigner" instance spec are stored as two separate
			// constants, "digestSigner.factory" and "digestSigner.args", in the service's own
			// declaration block.
			ArgumentDeclaration.declareConstant(
					myObject().getDeclarationBlock(), "digestSigner.factory",
					null, spec.getFactory(), Object.class);
			ArgumentDeclaration.declareConstant(
					myObject().getDeclarationBlock(), "digestSigner.args",
					null, spec.getArgs(), Object.class);
		} catch (DeclarationException e) {
			e.printStackTrace();
		}

		// The combo is read-only and filled from getSignerFactories, so its first selected element
		// is an IFactory; only that factory's id is persisted in the service.
		IFactory<?> factory = (IFactory<?>) ((IStructuredSelection) cSignerFactory
				.getSelection()).getFirstElement();
		myObject().setSigner(factory.getId());
		return validationResult;
	}

	@Override
	protected void basicUpdateView() {
		KeystoreService object = myObject();
		if (object == null) {
			return;
		}

		InstanceSpec spec = InstanceSpec.get(getValueAsArgs(), "digestSigner",
				Object.class, null);

		ProcessorCallInstanceSpec processorCallSpec = new ProcessorCallInstanceSpec(
				spec);
		argsViewer.setValue(processorCallSpec);

		String signerId = object.getSigner();

		// The stored id is resolved to a factory. If it resolves to one outside the default list,
		// that factory is appended so the combo can show it. If it resolves to nothing, the first
		// listed factory is selected instead.
		IFactory<?> signerFactory = Outlet.get().lookupFactory(signerId);

		if (signerFactory != null) {
			if (!getSignerFactories().contains(signerFactory)) {
				getSignerFactories().add(signerFactory);
			}
		} else {
			signerFactory = getSignerFactories().get(0);
		}

		ISelection signerFactorySelection = new StructuredSelection(
				signerFactory);
		// The input is set before the selection because a structured viewer can only select
		// elements it already holds.
		cSignerFactory.setInput(getSignerFactories());
		cSignerFactory.setSelection(signerFactorySelection);
	}

	public void createControl(Composite parent) {
		Composite panel = new Composite(parent, SWT.NULL);
		setControl(panel);
		// Two columns: the label and combo share the first row, and the digest-signer viewer spans
		// both columns below.
		GridLayoutTools.applyLayout(panel, 2, false);

		{
			Label label = new Label(panel, SWT.NULL);
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			label.setText(Msg.getString("KeystoreServicePage.signerFactory.label")); //$NON-NLS-1$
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

		{
			argsViewer = new KeyStoreDigestSignerCallViewer(panel, SWT.NULL);
			GridData data = new GridData(SWT.FILL, SWT.NULL, true, false, 2, 1);
			argsViewer.getControl().setLayoutData(data);
		}
	}

	/**
	 * Built once from three fixed factory ids, and any id the outlet cannot resolve is skipped.
	 * The list therefore holds zero to three defaults, plus any factory that basicUpdateView
	 * appends later.
	 */
	protected List<IFactory<?>> getSignerFactories() {
		if (signerFactories == null) {
			signerFactories = new ArrayList<IFactory<?>>();
			IFactory<?> factory = null;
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

	/**
	 * While the service has no declaration block this returns null without caching, so a later
	 * call tries again. Once the block exists, the args are filled by applying its declarations. A
	 * declaration error is logged as a warning, and the partly filled args are still kept and
	 * returned.
	 */
	protected IArgs getValueAsArgs() {
		if (valueAsArgs == null) {
			IDeclarationBlock design = myObject().getDeclarationBlock();
			if (design == null) {
				return valueAsArgs;
			}
			valueAsArgs = Args.create();
			ArgumentDeclarator declarator = new ArgumentDeclarator();
			try {
				declarator.apply(design, valueAsArgs);
			} catch (DeclarationException e) {
				Log.log(Level.WARN, e.getMessage(), e);
			}
		}
		return valueAsArgs;
	}

	protected KeystoreService myObject() {
		return (KeystoreService) getObject();

	}

	/**
	 * Writes the widget values into the service before the inherited commit runs.
	 */
	protected boolean pageCommit() {
		basicUpdateModel();
		return super.pageCommit();
	}

}
