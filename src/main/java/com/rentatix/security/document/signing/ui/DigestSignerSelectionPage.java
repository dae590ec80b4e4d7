package com.rentatix.security.document.signing.ui;

import com.rentatix.security.app.signing.SignatureEnvironment;
import com.rentatix.security.common.AbstractSecurityWizardPage;
import com.rentatix.security.device.common.signing.IStageSignerFactory;

import de.obvara.security.app.signature.ISigner;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.presentation.IPresentationSupport;

import java.util.ArrayList;


import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;


/**
 * Chooses the digest signer (device, keystore, remote service) among the stage's signer
 * factories (arg <code>digestSigner</code>); with arg <code>pkcs1DigestSignerOnly</code> only
 * signers creating plain PKCS#1 signature values are offered.
 */
public class DigestSignerSelectionPage extends AbstractSecurityWizardPage {

	private java.util.List<IStageSignerFactory> factories;

	private org.eclipse.swt.widgets.List list;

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
		factories = new ArrayList<IStageSignerFactory>();
		boolean pkcs1Only = ArgTools.getBool(getArgs(), "pkcs1DigestSignerOnly", false); //$NON-NLS-1$
		for (IStageSignerFactory factory : SignatureEnvironment.get().getDigestSignerFactories()) {
			if (pkcs1Only && !factory.supportsPkcs1()) {
				continue;
			}
			factories.add(factory);
			list.add(factory instanceof IPresentationSupport && ((IPresentationSupport) factory).getLabel() != null
					? ((IPresentationSupport) factory).getLabel() : factory.getId());
		}
		list.addListener(SWT.Selection, e -> setPageComplete(list.getSelectionIndex() >= 0));
		setPageComplete(false);
		return composite;
	}

	@Override
	protected boolean pageCommit() {
		int index = list == null || list.isDisposed() ? -1 : list.getSelectionIndex();
		if (index < 0) {
			return false;
		}
		InstanceSpec.put(getArgs(), ISigner.ARG_DIGESTSIGNER, InstanceSpec.createFromFactory(ISigner.class,
				factories.get(index).getId(), null));
		return super.pageCommit();
	}
}
