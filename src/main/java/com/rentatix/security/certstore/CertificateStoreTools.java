package com.rentatix.security.certstore;

import com.rentatix.security.certstore.storage.file.FileCertificateLibraryNode;
import com.rentatix.security.device.keystore.signing.ui.KeystoreCertificatePicker;

import de.obvara.security.certificate.IX509Certificate;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Helpers for using the certificate store from the application.
 */
public class CertificateStoreTools {

	/**
	 * Let the user pick a certificate from the certificate library.
	 * 
	 * @return the certificate picked or <code>null</code> when cancelled
	 */
	public static IX509Certificate pickCertificate(Shell shell) {
		KeystoreCertificatePicker picker = new KeystoreCertificatePicker(shell);
		// Any result other than OK, closing the window included, counts as cancelled.
		if (picker.open() != Window.OK) {
			return null;
		}
		return picker.getCertificate();
	}

	/**
	 * Write the custom library tree where its storage keeps it in a file (the database storage
	 * writes on each change).
	 */
	public static void saveLibrary() {
		IMutableCertificateContainerNode library = CertificateStoreEnvironment.get().getCustomLibrary();
		// Any other library, and null, is left alone.
		if (library instanceof FileCertificateLibraryNode) {
			((FileCertificateLibraryNode) library).save();
		}
	}

	private CertificateStoreTools() {
	}
}
