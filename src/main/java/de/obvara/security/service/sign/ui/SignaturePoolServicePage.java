/*
 * Properties page that edits a SignaturePoolService: a text selector holds the pool id and a
 * read-only combo holds the signer factory. basicUpdateView copies the model's pool and signer
 * into the widgets, and basicUpdateModel copies them back. pageCommit runs basicUpdateModel before
 * the inherited commit, so edits reach the model. The combo's factory list is built once and
 * cached in a field that both directions share, and a stored signer outside that list is appended
 * to it. Browsing pools opens a sorted selection dialog, and editing a pool opens that pool's own
 * properties.
 */
package de.obvara.security.service.sign.ui;

import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.app.activity.common.SelectionDialog;
import de.obvara.claptz.extension.runtime.BeanExtensions;
import de.obvara.security.device.pool.device.CommonPool;
import de.obvara.security.device.pool.device.PoolRegistry;
import de.obvara.security.service.sign.SignaturePoolService;
import de.obvara.swt.viewer.common.ObjectTextSelector;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationHandler;
import de.obvara.tools.presentation.PresentationHandler;
import de.obvara.tools.swt.PresentationLabelProvider;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.validation.IValidationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SignaturePoolServicePage extends CommonPropertiesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Pool id selector; its value is a String id, as the cast in basicUpdateModel expects.
	 */
	private ObjectTextSelector cPool;

	private ComboViewer cSignerFactory;

	/**
	 * Filled lazily by getSignerFactories; it can grow when the model names a signer that is not
	 * among the defaults.
	 */
	private List<IFactory> signerFactories;

	public SignaturePoolServicePage() {
		super(Msg.getString("SignaturePoolServicePage.title"));
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		IValidationResult vr = super.basicUpdateModel();
		SignaturePoolService modelPage = myObject();
		// Without a bound SignaturePoolService the widgets are not read, and the inherited
		// validation result is returned unchanged.
		if (modelPage == null) {
			return vr;
		}
		modelPage.setPool((String) cPool.getValue());

		IFactory signerFactory = (IFactory) ((IStructuredSelection) cSignerFactory
				.getSelection()).getFirstElement();
		// With nothing selected in the combo the model's signer is left as it was; only the
		// factory id is stored, not the factory.
		if (signerFactory != null) {
			modelPage.setSigner(signerFactory.getId());
		}
		return vr;
	}

	@Override
	protected void basicUpdateView() {
		SignaturePoolService modelPage = myObject();
		if (modelPage == null) {
			return;
		}
		cPool.setValue(modelPage.getPool());
		// signer
		String signerID = modelPage.getSigner();
		IFactory oAlgorithmFactory = Outlet.get().lookupFactory(signerID);
		// A stored signer id that resolves to a factory stays selectable even if it is not one of
		// the defaults: a fourth factory is appended and remains in the cached list for later
		// updates.
		if (oAlgorithmFactory != null) {
			// need to be in list
			if (!getSignerFactories().contains(oAlgorithmFactory)) {
				getSignerFactories().add(oAlgorithmFactory);
			}
		} else {
			// An unset or unresolvable signer id falls back to the first default factory, so the
			// next model update writes that factory's id.
			oAlgorithmFactory = getSignerFactories().get(0);
		}
		StructuredSelection selection = new StructuredSelection(oAlgorithmFactory);
		// The input is set before the selection so that the selected factory is already an element
		// of the viewer.
		cSignerFactory.setInput(getSignerFactories());
		cSignerFactory.setSelection(selection);
	}

	@Override
	public void createControl(Composite parent) {
		Composite frame = new Composite(parent, SWT.NONE);
		setControl(frame);
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		frame.setLayout(layout);

		Label lTitle = new Label(frame, SWT.NONE);
		lTitle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		lTitle.setText(Msg.getString("SignaturePoolServicePage.pool.label"));

		// The selector's browse action opens the pool dialog; its result becomes the text value.
		// Its edit action opens the properties of the pool named.
		cPool = new ObjectTextSelector(frame, SWT.NONE,
				ObjectTextSelector.SELECTABLE | ObjectTextSelector.TEXT_EDITABLE | ObjectTextSelector.EDITABLE) {
			@Override
			protected Object onEdit(Object pool, boolean create) {
				// Returning the same id leaves the text unchanged after the pool's properties have
				// been edited.
				editPool((String) pool);
				return pool;
			}

			@Override
			protected Object onSelect() {
				return selectPool();
			}
		};
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		cPool.getControl().setLayoutData(layoutData);

		Label lLabel = new Label(frame, SWT.NONE);
		lLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		lLabel.setText(Msg
				.getString("SignaturePoolServicePage.signerFactory.label"));

		// Read-only, so only factories from the list can be chosen.
		cSignerFactory = new ComboViewer(frame, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData gdCombo = new GridData(SWT.FILL, SWT.CENTER, true, false);
		cSignerFactory.getControl().setLayoutData(gdCombo);
		ArrayContentProvider providerContent = new ArrayContentProvider();
		cSignerFactory.setContentProvider(providerContent);
		cSignerFactory.setLabelProvider(new PresentationLabelProvider(null));
	}

	/**
	 * Show the properties pages of the pool <code>id</code>; what OK takes is kept as the pool's
	 * declaration in the user instrument, read at the next start.
	 */
	protected void editPool(String id) {
		// A null id, or an id the registry does not know, opens nothing.
		CommonPool pool = id == null ? null : PoolRegistry.get().lookupPool(id);
		if (pool != null && PropertiesTools.showProperties(getComponent(), pool, id) == Window.OK) {
			BeanExtensions.extensionUpdate(pool);
		}
	}

	/**
	 * Looks up three signer factories by fixed ids, in order, and keeps those that are found; the
	 * list is built on the first call only.
	 */
	protected List<IFactory> getSignerFactories() {
		if (signerFactories == null) {
			signerFactories = new ArrayList<IFactory>();
			IFactory f = Outlet.get().lookupFactory(
					"com.rentatix.security.document.signing.DocumentSignerFactory");
			if (f != null) {
				signerFactories.add(f);
			}
			f = Outlet.get().lookupFactory(
					"com.rentatix.security.method.pdf.signing.PDFDocumentSignerFactory");
			if (f != null) {
				signerFactories.add(f);
			}
			f = Outlet.get().lookupFactory(
					"com.rentatix.security.method.pkcs7.signing.PKCS7DocumentSignerFactory");
			if (f != null) {
				signerFactories.add(f);
			}
		}
		return signerFactories;
	}

	protected SignaturePoolService myObject() {
		return (SignaturePoolService) getObject();
	}

	@Override
	protected boolean pageCommit() {
		basicUpdateModel();
		return super.pageCommit();
	}

	protected Object selectPool() {

		CommonPool[] pools = PoolRegistry.get().getPools();
		IPresentationHandler provider = new PresentationHandler() {
			@Override
			protected String basicGetLabel(Object object) {
				return ((CommonPool) object).getId();
			}
		};
		// Ascending by id using String.compareTo, so case matters: the ids B, a and C sort as B,
		// C, a.
		Arrays.sort(pools, new Comparator<CommonPool>() {
			@Override
			public int compare(CommonPool o1, CommonPool o2) {
				return provider.getLabel(o1).compareTo(provider.getLabel(o2));
			}
		});
		SelectionDialog dlg = SelectionDialog.createSelection(getComponent(),
				Msg.getString("SignaturePoolServicePage.poolSelection.title"),
				Arrays.asList(pools), null);
		dlg.open();
		// Yields the chosen pool's id, or null when the dialog has no selection, so callers must
		// handle null.
		return dlg.getSelection() == null ? null
				: ((CommonPool) dlg.getSelection()).getId();
	}
}
