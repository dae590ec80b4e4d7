package com.rentatix.security.document.signing.ui;

import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.security.app.signing.SignatureEnvironment;
import com.rentatix.security.common.AbstractSecurityWizardPage;
import com.rentatix.security.device.common.signing.CommonStageSignerFactory;
import com.rentatix.security.device.common.signing.IStageSignerFactory;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.keystore.CommonKeyStore;
import de.obvara.security.certificate.provider.keystore.KeyStoreFactory;
import de.obvara.security.device.DeviceTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.File;
import java.io.IOException;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;


/**
 * Chooses the digest signer (device, keystore, remote service) among the stage's signer
 * factories (arg <code>digestSigner</code>); with arg <code>pkcs1DigestSignerOnly</code> only
 * signers creating plain PKCS#1 signature values are offered. The last entry signs with the key
 * of a keystore file (PKCS#12, JKS) the user names: the keystore device's signer for the key's
 * certificate. A chosen signer with a wizard of its own gets it as the nested next pages; what it
 * asks goes into the digest signer's args.
 */
public class DigestSignerSelectionPage extends AbstractSecurityWizardPage {

	private java.util.List<IStageSignerFactory> factories;

	private org.eclipse.swt.widgets.List list;

	private Text keystoreFile;

	private Text keystorePassword;

	private IStageSignerFactory signerFactory;

	private CommonWizard signerWizard;

	public DigestSignerSelectionPage() {
		super(DigestSignerSelectionPage.class.getName());
		setTitle(PACKAGE.Messages.getString("DigestSignerSelectionPage.Title")); //$NON-NLS-1$
		setDescription(PACKAGE.Messages.getString("DigestSignerSelectionPage.Description")); //$NON-NLS-1$
	}

	@Override
	protected Control createControlBody(Composite parent) {
		Composite composite = createGridLayoutComposite(parent, 1, false);
		list = new org.eclipse.swt.widgets.List(composite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Only listed factories are stored, so a list index equals an index into factories.
		factories = new ArrayList<IStageSignerFactory>();
		boolean pkcs1Only = ArgTools.getBool(getArgs(), "pkcs1DigestSignerOnly", false); //$NON-NLS-1$
		for (IStageSignerFactory factory : SignatureEnvironment.get().getDigestSignerFactories()) {
			// With pkcs1DigestSignerOnly set, factories that cannot make plain PKCS#1 values are
			// left out of both the list and factories.
			if (pkcs1Only && !factory.supportsPkcs1()) {
				continue;
			}
			factories.add(factory);
			// The label is used when there is one, and the id otherwise.
			list.add(factory instanceof IPresentationSupport && ((IPresentationSupport) factory).getLabel() != null
					? ((IPresentationSupport) factory).getLabel() : factory.getId());
		}
		// The keystore entry is always last, at index factories.size(); with no factories it is
		// index 0.
		list.add(PACKAGE.Messages.getString("DigestSignerSelectionPage.Keystore")); //$NON-NLS-1$
		Composite keystore = createGridLayoutComposite(composite, 3, false);
		keystore.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		new Label(keystore, SWT.NONE).setText(PACKAGE.Messages.getString("DigestSignerSelectionPage.LabelKeystore")); //$NON-NLS-1$
		keystoreFile = new Text(keystore, SWT.BORDER);
		keystoreFile.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		Button browse = new Button(keystore, SWT.PUSH);
		browse.setText("..."); //$NON-NLS-1$
		browse.addListener(SWT.Selection, e -> {
			String selected = new FileDialog(getShell(), SWT.OPEN).open();
			if (selected != null) {
				keystoreFile.setText(selected);
			}
		});
		new Label(keystore, SWT.NONE).setText(PACKAGE.Messages.getString("DigestSignerSelectionPage.LabelPassword")); //$NON-NLS-1$
		keystorePassword = new Text(keystore, SWT.BORDER | SWT.PASSWORD);
		keystorePassword.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		list.addListener(SWT.Selection, e -> {
			selectSigner();
			updatePageComplete();
		});
		keystoreFile.addListener(SWT.Modify, e -> updatePageComplete());
		// Stays incomplete until a list entry is selected.
		setPageComplete(false);
		return composite;
	}

	/**
	 * The digest signer for the first key of the keystore file, opened with the password (which
	 * also opens the key): a factory of the keystore device's signer. Being no plain value, it is
	 * not kept with the wizard's args for the next signature.
	 */
	protected IFactory<ISigner> createKeystoreSigner(File file, Secret password) throws IOException, KeyStoreException {
		CommonKeyStore keyStore = KeyStoreFactory.get().create(file);
		keyStore.load(password);
		Iterator<IX509PublicKeyCertificate> keys = keyStore.getKeyEntities();
		// Only the first key entry is used; a keystore with no key fails here.
		if (!keys.hasNext()) {
			throw new KeyStoreException(PACKAGE.Messages.getString("DigestSignerSelectionPage.ErrorNoKey")); //$NON-NLS-1$
		}
		// The same password that opened the keystore is passed to the signer to open the key.
		IArgs signerArgs = Args.createNamed(ISigner.ARG_SIGNER_IDENTIFIER, keys.next(), ISigner.ARG_SIGNER_PASSWORD,
				password);
		return new IFactory<ISigner>() {
			@Override
			public ISigner createInstance(IArgs args) throws ObjectCreationException {
				return (ISigner) DeviceTools.toDevice("keystore", null).createApplication(ISigner.class.getName(), //$NON-NLS-1$
						signerArgs);
			}

			@Override
			public String getId() {
				// The file path serves as the id of this factory.
				return file.getPath();
			}

			@Override
			public Class<ISigner> getResultType() {
				return ISigner.class;
			}
		};
	}

	/**
	 * The wizard of the chosen signer's factory (if any) follows as nested wizard, replacing the one
	 * of the previous choice; it starts with the signer's settings and edits the args the signer is
	 * created with.
	 */
	protected void selectSigner() {
		int index = list.getSelectionIndex();
		// Both the keystore entry and no selection give a null factory, which has no nested
		// wizard.
		IStageSignerFactory factory = index < 0 || isKeystoreSelected() ? null : factories.get(index);
		// Choosing the same factory again keeps the nested wizard and what was entered in it.
		if (factory == signerFactory) {
			return;
		}
		signerFactory = factory;
		// The previous choice's nested wizard is removed and disposed, so its pages no longer
		// follow.
		if (signerWizard != null) {
			getWizard().removeWizard(signerWizard);
			signerWizard.dispose();
			signerWizard = null;
		}
		IArgs signerArgs = Args.create();
		if (factory instanceof CommonStageSignerFactory) {
			((CommonStageSignerFactory) factory).getPreferences();
			// A copy, so edits in the nested wizard do not change the factory's own args.
			signerArgs = ((CommonStageSignerFactory) factory).getArgs().copy();
		}
		try {
			Object wizard = WizardTools.createWizardForFactory(factory, signerArgs);
			if (wizard instanceof CommonWizard) {
				signerWizard = (CommonWizard) wizard;
				getWizard().addWizard(signerWizard);
				// its closing pages, which a dialog adds only for its top wizard
				signerWizard.addPages();
				// built now and hidden, as the dialog does with its pages at the start: a page that
				// is not complete keeps Finish off before it is shown
				Composite pageContainer = getControl().getParent();
				signerWizard.createPageControls(pageContainer);
				for (IWizardPage page : signerWizard.getPages()) {
					page.getControl().setVisible(false);
				}
				pageContainer.layout(true);
			}
		} catch (ObjectCreationException e) {
			// the signer is created without a wizard of its own
			signerWizard = null;
		}
	}

	protected boolean isKeystoreSelected() {
		return list.getSelectionIndex() == factories.size();
	}

	protected void updatePageComplete() {
		int index = list.getSelectionIndex();
		// The keystore entry needs a non-blank file name; an empty password is accepted.
		setPageComplete(index >= 0 && (!isKeystoreSelected() || !keystoreFile.getText().trim().isEmpty()));
	}

	@Override
	protected boolean pageCommit() {
		// -1 when the list was never built or is disposed, so the commit fails.
		int index = list == null || list.isDisposed() ? -1 : list.getSelectionIndex();
		if (index < 0) {
			return false;
		}
		// Run again so the nested wizard matches the final selection, even without a selection
		// event.
		selectSigner();
		if (isKeystoreSelected()) {
			try {
				// The path is trimmed, matching the check in updatePageComplete.
				getArgs().put(ISigner.ARG_DIGESTSIGNER, createKeystoreSigner(new File(keystoreFile.getText().trim()),
						Secret.hide(keystorePassword.getText().toCharArray())));
			} catch (IOException | KeyStoreException e) {
				setErrorMessage(e.getLocalizedMessage());
				// The page stays open and shows the error, for example when the password is wrong
				// or the keystore has no key.
				return false;
			}
			// Clears an error left by an earlier failed commit.
			setErrorMessage(null);
			return super.pageCommit();
		}
		// the spec as object, no plain value either: the next signature shows the list again
		getArgs().put(ISigner.ARG_DIGESTSIGNER, InstanceSpec.createFromFactory(ISigner.class,
				factories.get(index).getId(), signerWizard == null ? null : signerWizard.getArgs()));
		return super.pageCommit();
	}
}
