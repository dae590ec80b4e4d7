/*
 * Edits the factory args of a processor call spec for the keystore digest signer through three
 * controls: a certificate selector limited to keys, a password field and a hash algorithm
 * selector. createControl builds the controls, and basicUpdateView and basicUpdateModel use them
 * without null checks, so it has to run before either. basicUpdateView copies the args into the
 * controls, and basicUpdateModel writes them back. When there is no value yet, basicUpdateModel
 * first creates a default spec naming KeyStoreDigestSignerFactory. The password is stored as the
 * encoded form of a hidden Secret.
 */
package com.rentatix.security.device.keystore.signing.ui;

import com.rentatix.claptz.common.processor.ProcessorCallInstanceSpec;
import com.rentatix.security.certstore.CertificateSelectorFromLibControl;
import com.rentatix.security.device.keystore.signing.KeyStoreDigestSignerFactory;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.digest.swt.HashAlgorithmSelector;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Edits the call of a keystore digest signer: the key from the certificate library (arg
 * <code>signerIdentifier</code>, a certificate selector), its password
 * (<code>signerPassword</code>) and the hash algorithm (<code>hashAlgorithm</code>).
 */
public class KeyStoreDigestSignerCallViewer extends Viewer<ProcessorCallInstanceSpec> {

	private CertificateSelectorFromLibControl cCertificate;

	private HashAlgorithmSelector cHashAlgorithm;

	private Text cPassword;

	public KeyStoreDigestSignerCallViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		ProcessorCallInstanceSpec value = basicGetValue();
		// With no value yet, a default spec with empty args is set first, so the fields have
		// somewhere to go.
		if (value == null) {
			value = defaultValue();
			basicSetValue(value);
		}
		IArgs args = value.getProcessorFactoryArgs();
		// A spec without factory args cannot hold the fields, so the edit is not written anywhere.
		if (args == null) {
			return;
		}
		args.put(ISigner.ARG_SIGNER_IDENTIFIER, cCertificate.getCertificateSelector());
		String password = cPassword.getText();
		// An empty field puts null instead of a hidden secret; otherwise the text is hidden as a
		// Secret and its encoded form is stored.
		args.put(ISigner.ARG_SIGNER_PASSWORD, password.isEmpty() ? null : Secret.hide(password.toCharArray())
				.getEncoded());
		args.put(ISigner.ARG_HASHALGORITHM, cHashAlgorithm.getSelected());
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		ProcessorCallInstanceSpec value = basicGetValue();
		// A missing spec or missing args is shown as an empty args set, so every control gets its
		// default.
		IArgs args = value == null || value.getProcessorFactoryArgs() == null ? Args.create() : value
				.getProcessorFactoryArgs();
		cCertificate.setCertificateSelector(ArgTools.getString(args, ISigner.ARG_SIGNER_IDENTIFIER, null));
		// Reads back the hidden encoding that basicUpdateModel wrote; a missing arg gives
		// Secret.EMPTY and so an empty field.
		Secret password = ArgTools.getSecretHide(args, ISigner.ARG_SIGNER_PASSWORD, Secret.EMPTY);
		cPassword.setText(new String(password.getChars()));
		String hash = ArgTools.getString(args, ISigner.ARG_HASHALGORITHM, null);
		// Without a stored algorithm the selector keeps whatever it already shows.
		if (hash != null) {
			cHashAlgorithm.setSelected(hash);
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite panel = new Composite(parent, style);
		// Two columns, a label and then its control, with no margins so the panel lines up with
		// its parent.
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		panel.setLayout(layout);
		new Label(panel, SWT.NONE).setText(PACKAGE.Messages.getString("KeyStoreDigestSignerCallViewer.LabelKey")); //$NON-NLS-1$
		cCertificate = new CertificateSelectorFromLibControl(panel, SWT.NONE);
		cCertificate.setKeysOnly(true);
		cCertificate.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(panel, SWT.NONE).setText(PACKAGE.Messages.getString("KeyStoreDigestSignerCallViewer.LabelPassword")); //$NON-NLS-1$
		cPassword = new Text(panel, SWT.BORDER | SWT.PASSWORD);
		cPassword.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(panel, SWT.NONE).setText(PACKAGE.Messages
				.getString("KeyStoreDigestSignerCallViewer.LabelHashAlgorithm")); //$NON-NLS-1$
		cHashAlgorithm = new HashAlgorithmSelector(panel, SWT.NONE);
		cHashAlgorithm.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return panel;
	}

	@Override
	protected ProcessorCallInstanceSpec defaultValue() {
		// The default names KeyStoreDigestSignerFactory by ID with empty args, which
		// basicUpdateModel then fills.
		return new ProcessorCallInstanceSpec(InstanceSpec.createFromFactory(ISigner.class, KeyStoreDigestSignerFactory.ID,
				Args.create()));
	}
}
