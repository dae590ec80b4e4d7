/*
 * Edits the "digestSigner" instance spec, and optionally a digest algorithm, inside an argument
 * declaration block. basicUpdateView fills the signer drop-down from the signature environment's
 * digest signer factories and selects the spec's factory. basicUpdateModel writes the spec's
 * factory and args back as declarations, plus the chosen digester. When the user switches signers,
 * each factory's args are kept as dependent objects, so returning to a signer restores what was
 * entered for it. The digester row exists only when the selectDigester flag is set, and
 * initMemberVariables must set it before createControl reads it.
 */
package de.obvara.security.service.sign.ui;

import com.rentatix.application.wizard.CommonArgumentDeclarationViewer;
import com.rentatix.claptz.common.processor.ProcessorCallInstanceSpec;
import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.security.app.signing.SignatureEnvironment;
import com.rentatix.security.device.common.signing.IStageSignerFactory;

import de.obvara.swt.viewer.common.IValueChangedListener;
import de.obvara.swt.viewer.common.ObjectDropDownSelector;
import de.obvara.swt.viewer.common.ValueChangedEvent;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.jface.JFaceTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.swt.SWTTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class PKCS7SignerCallViewer extends CommonArgumentDeclarationViewer {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private ObjectDropDownSelector<IFactory> cSigner;

	private Button cSignerDetails;

	private ComboViewer cDigester;

	/**
	 * true if this viewer allows selecting a digester algorithm
	 */
	private boolean selectDigester;

	/**
	 * The list of all available signer factories
	 */
	private List<IFactory> factories;

	/**
	 * Without the flag argument, digester selection is enabled.
	 */
	public PKCS7SignerCallViewer(Composite parent, int style) {
		super(parent, style, Boolean.TRUE);
	}

	public PKCS7SignerCallViewer(Composite parent, int style,
			boolean selectDigester) {
		super(parent, style, selectDigester);
	}

	@Override
	protected void basicUpdateModel(IDeclarationBlock block)
			throws DeclarationException {
		// update argument declarations
		super.basicUpdateModel(block);

		// update declarations from digest signer and digester
		InstanceSpec spec = InstanceSpec.get(getValueAsArgs(), "digestSigner",
				Object.class, InstanceSpec.EMPTY_SPEC);
		declare(block, "digestSigner.factory", spec.getFactory());
		declare(block, "digestSigner.args", spec.getArgs());

		if (isSelectDigester()) {
			IStructuredSelection selection = (IStructuredSelection) cDigester
					.getSelection();
			String value = ((String) selection.getFirstElement());
			// An empty digester selection is declared as UNDEFINED rather than null.
			declare(block, "digester", value == null ? UNDEFINED : value);
		}

	}

	@Override
	protected void basicUpdateView(IArgs args) {
		super.basicUpdateView(args);
		cSigner.setValues(getSignerFactories());
		InstanceSpec spec = InstanceSpec.get(args, "digestSigner",
				Object.class, InstanceSpec.EMPTY_SPEC);
		IFactory factory = null;
		try {
			// A factory that cannot be resolved leaves the selector empty, which the nullable
			// selector permits.
			factory = spec.getRealFactory();
		} catch (ObjectCreationException e) {
		}
		cSigner.setValue(factory);
		if (isSelectDigester()) {
			// The digester choices are fixed to these three names, and args without a "digester"
			// entry show SHA256.
			cDigester.setInput(new String[] { "SHA1", "SHA256", "SHA512" });
			String value = ArgTools.getString(args, "digester", "SHA256");
			JFaceTools.setSelection(cDigester, value);
		}
		updateEnablement();
	}

	protected Control createControl(Composite parent, int style) {
		Composite panel = new Composite(parent, SWT.NULL);
		// Three columns hold the signer label, the selector and the details button. The optional
		// digester row puts its combo across the last two columns.
		GridLayout layout = new GridLayout(3, false);
		SWTTools.configureLayout(layout, false);
		panel.setLayout(layout);
		{
			Label label = new Label(panel, SWT.NULL);
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			label.setText(Msg.getString("DigestSignerViewer.LabelSigner")); //$NON-NLS-1$
		}
		{
			cSigner = new ObjectDropDownSelector<IFactory>(panel);
			cSigner.setNullable(true);
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			cSigner.getControl().setLayoutData(data);
			cSigner.addValueChangedListener(new IValueChangedListener() {

				@Override
				public void valueChanged(ValueChangedEvent event) {
					onSignerSelected();
				}
			});
		}
		{
			cSignerDetails = new Button(panel, SWT.PUSH);
			GridData data = new GridData(SWT.CENTER, SWT.CENTER, false,
					false);
			cSignerDetails.setLayoutData(data);
			cSignerDetails.setText("...");
			cSignerDetails.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					onSignerDetails();
				}
			});
		}
		if (isSelectDigester()) {
			{
				Label label = new Label(panel, SWT.NULL);
				label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
						false));
				label.setText(Msg.getString("DigestSignerViewer.LabelDigester")); //$NON-NLS-1$
			}
			{
				cDigester = new ComboViewer(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
				GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
				data.horizontalSpan = 2;
				cDigester.getControl().setLayoutData(data);
				ArrayContentProvider contentProvider = new ArrayContentProvider();
				cDigester.setContentProvider(contentProvider);
			}
		}
		return panel;
	}

	/**
	 * The environment's array is copied into a new ArrayList once and cached for later view
	 * updates.
	 */
	protected List<IFactory> getSignerFactories() {
		if (factories == null) {
			IStageSignerFactory[] all = SignatureEnvironment.get().getDigestSignerFactories();
			factories = new ArrayList<>(Arrays.asList(all));
		}
		return factories;
	}

	/**
	 * Both constructors pass the flag as the first extra superclass argument, so it arrives here
	 * as params[0].
	 */
	protected void initMemberVariables(Object... params) {
		setSelectDigester((boolean) params[0]);
	}

	protected boolean isSelectDigester() {
		return selectDigester;
	}

	/**
	 * Opens a properties dialog on the current "digestSigner" spec, wrapped as a processor call.
	 */
	protected void onSignerDetails() {
		InstanceSpec spec = InstanceSpec.get(getValueAsArgs(), "digestSigner",
				Object.class, null);
		ProcessorCallInstanceSpec processorCallSpec = new ProcessorCallInstanceSpec(
				spec);
		PropertiesTools.showProperties(
				null,
				processorCallSpec,
				Msg.getString("DigestSignerViewer.LabelSignerDetails")); //$NON-NLS-1$
	}

	protected void onSignerSelected() {
		// With no value bound there are no args to update, so the selection change is ignored.
		if (basicGetValue() == null) {
			return;
		}
		// remember the args of the previous signer, restore those of the new one if present
		InstanceSpec instanceSpec = InstanceSpec.getOrCreate(getValueAsArgs(),
				"digestSigner", Object.class);
		try {
			// A copy is stored because the spec's args are cleared below, and storing the live
			// object would erase the remembered values. If the previous factory cannot be
			// resolved, its args are not remembered.
			registerDependentObject(instanceSpec.getRealFactory(),
					instanceSpec.getArgs().copy());
		} catch (ObjectCreationException e) {
		}
		// Example: the user enters args for signer A, switches to B, then switches back to A. The
		// first switch stores A's args and B starts empty; the second switch stores B's args and
		// restores A's.
		IFactory factory = cSigner.getValue();
		IArgs args = (IArgs) lookupDependentObject(factory);
		if (args == null) {
			args = Args.create();
		}
		instanceSpec.setFactory(factory);
		// The args object is cleared and refilled in place rather than replaced, so the spec keeps
		// the same IArgs instance.
		instanceSpec.getArgs().clear();
		ArgTools.putAll(instanceSpec.getArgs(), args);
	}

	protected void setSelectDigester(boolean selectDigester) {
		this.selectDigester = selectDigester;
	}
}
