package com.rentatix.security.certstore.certs;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.security.certstore.CertificateStoreImplTools;
import com.rentatix.security.certstore.CertificateStoreTools;
import com.rentatix.security.certstore.CertificateStore;
import com.rentatix.security.certstore.ICertificateNode;
import com.rentatix.security.certstore.IMutableCertificateContainerNode;
import com.rentatix.security.certstore.IX509CertificateNode;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Imports the certificates of a file (keystore, DER, PEM or PKCS#7; a keystore opened with the
 * arg <code>password</code>, if given, its key entries as IDs) into the destination container of
 * the certificate library.
 */
public class CertificateImporterWizard extends CommonWizard {

	public CertificateImporterWizard(IWizardFactory<?> factory, IArgs args) {
		super(factory, args);
		setLaunchTarget(false);
	}

	@Override
	protected void basicStart() {
		addPage(new CertificateImporterFilePage());
		super.basicStart();
	}

	@Override
	protected boolean performFinishLocal() {
		String file = ArgTools.getString(getArgs(), "file", null); //$NON-NLS-1$
		Object destination = getArgs().get("destinationNode"); //$NON-NLS-1$
		// Without a file or a mutable destination container there is nothing to import, so this
		// returns false and shows no message.
		if (file == null || !(destination instanceof IMutableCertificateContainerNode)) {
			return false;
		}
		String name = ArgTools.getString(getArgs(), "nodeName", null); //$NON-NLS-1$
		boolean trusted = ArgTools.getBool(getArgs(), "trusted", false); //$NON-NLS-1$
		List<ICertificateNode> nodes = new ArrayList<ICertificateNode>();
		try {
			String password = ArgTools.getString(getArgs(), "password", null); //$NON-NLS-1$
			byte[] content = Files.readAllBytes(new File(file).toPath());
			List<IX509Certificate> certificates = CertificateStoreImplTools.readCertificates(content,
					password == null ? null : password.toCharArray());
			if (certificates.isEmpty()) {
				// e.g. a PKCS#12 whose certificates are encrypted with a password not given
				MessageDialog.openError(getShell(), getWindowTitle(),
						PACKAGE.Messages.getString("CertificateImporterWizard.NoCertificates")); //$NON-NLS-1$
				return false;
			}
			// the key entries of a keystore opened with its password become ID entries
			List<IX509Certificate> ids = new ArrayList<IX509Certificate>();
			// Without a password no ID entries are created, and every certificate is imported as a
			// plain certificate node.
			if (password != null) {
				for (IX509CertificateNode node : CertificateStoreImplTools.importIDs(
						(IMutableCertificateContainerNode) destination, content, password.toCharArray())) {
					nodes.add(node);
					ids.add(node.getCertificate());
				}
			}
			for (IX509Certificate certificate : certificates) {
				// A certificate equal to one already imported with an ID is skipped, so it shows
				// up only once.
				if (ids.contains(certificate)) {
					continue;
				}
				// The nodeName arg is applied only when the file holds exactly one certificate.
				// With several certificates, each node keeps its default name.
				nodes.add(CertificateStoreImplTools.importCertificate((IMutableCertificateContainerNode) destination,
						certificate, certificates.size() == 1 ? name : null, trusted));
			}
			// The store and the library are both saved before the result is set. An exception from
			// either is reported like a read error.
			CertificateStore.get().save();
			CertificateStoreTools.saveLibrary();
		} catch (Exception e) {
			MessageDialog.openError(getShell(), getWindowTitle(), e.getLocalizedMessage());
			return false;
		}
		// The result lists the ID nodes first and then the plain certificate nodes, in file order.
		setResult(nodes);
		return true;
	}
}
