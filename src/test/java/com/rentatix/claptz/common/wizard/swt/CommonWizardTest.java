/*
 * Launches the stage headless and writes a PKCS12 keystore with a self-signed key, plus a one-page
 * PDF, into a temporary directory. It then opens the document signer wizard for that PDF in a
 * non-blocking dialog. Pressing Finish must leave the wizard unfinished and the dialog open, show
 * the licence refusal as the current page's error, and write no signed file. The shell and the
 * stage are closed in finally.
 */
package com.rentatix.claptz.common.wizard.swt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.claptz.stage.main.CommonStage;
import com.rentatix.security.document.signing.ui.DigestSignerSelectionPage;
import com.rentatix.security.document.signing.ui.DocumentSignerWizardFactory;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.security.TestKeys;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.Args;
import de.obvara.tools.jface.ExtendedWizardDialog;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Finish in the PDF signer wizard that ends in the licence refusal keeps the wizard open
 * and shows the refusal on its page; nothing is written.
 */
class CommonWizardTest {

	@Test
	void refusedFinishShowsWhy(@TempDir Path dir) throws Exception {
		ContainerBuilder stage = ContainerBuilder.create();
		stage.setContainerClass(CommonStage.class);
		stage.setBaseDir(dir.toFile());
		stage.setProfileDir(dir.resolve("profile").toFile());
		stage.setInstrumentStrictLoading(false);
		stage.selectLaunchHeadless();
		assertEquals(0, stage.launch());
		Shell shell = new Shell(Display.getDefault());
		try {
			KeyPair keys = TestKeys.rsa();
			KeyStore p12 = KeyStore.getInstance("PKCS12"); //$NON-NLS-1$
			// The standard KeyStore API requires a load before entries can be set; loading with
			// null input creates an empty keystore.
			p12.load(null, null);
			// The same password protects the key entry and the file, and the signer below is
			// created with that password.
			p12.setKeyEntry("signer", keys.getPrivate(), "123456".toCharArray(), //$NON-NLS-1$ //$NON-NLS-2$
					new Certificate[] { TestKeys.selfSigned("CN=Keystore Signer", keys) }); //$NON-NLS-1$
			Path file = dir.resolve("signer.p12"); //$NON-NLS-1$
			try (OutputStream out = Files.newOutputStream(file)) {
				p12.store(out, "123456".toCharArray()); //$NON-NLS-1$
			}
			Path pdf = dir.resolve("plain.pdf"); //$NON-NLS-1$
			try (PDDocument document = new PDDocument()) {
				document.addPage(new PDPage());
				document.save(pdf.toFile());
			}
			IDocument<?> document = DocumentTools.createDocument(DocumentLocatorFactory.get().createLocator(pdf.toString()));
			Args args = Args.create();
			args.put("document", document); //$NON-NLS-1$
			// An anonymous subclass adds open(), so the keystore signer is created without showing
			// the page. open() is called at once, and only its result goes into the args.
			args.put("digestSigner", new DigestSignerSelectionPage() { //$NON-NLS-1$
				Object open() throws Exception {
					return createKeystoreSigner(file.toFile(), Secret.hide("123456".toCharArray())); //$NON-NLS-1$
				}
			}.open());
			// The destination that the final file check looks at.
			args.put("destination", dir.resolve("signed.pdf").toString()); //$NON-NLS-1$ //$NON-NLS-2$
			CommonWizard wizard = (CommonWizard) WizardTools.createWizard(DocumentSignerWizardFactory.ID, args);
			wizard.ensureStarted();
			ExtendedWizardDialog dialog = new ExtendedWizardDialog(shell, wizard) {
				@Override
				protected ProgressMonitorPart createProgressMonitorPart(Composite composite, GridLayout layout) {
					// as the wizard's own dialog: without the stop button's image
					return new ProgressMonitorPart(composite, layout, false);
				}
			};
			// A non-blocking open returns at once, so the test can press Finish itself and then
			// inspect the dialog.
			dialog.setBlockOnOpen(false);
			dialog.open();
			dialog.doFinishPressed();
			assertFalse(wizard.isFinished());
			assertTrue(dialog.getShell() != null && !dialog.getShell().isDisposed());
			// The refusal must reach the current page as its error message, compared here by its
			// message key.
			assertEquals("CommonSigner.ExLicense", ((WizardPage) dialog.getCurrentPage()).getErrorMessage()); //$NON-NLS-1$
			assertFalse(Files.exists(dir.resolve("signed.pdf"))); //$NON-NLS-1$
			dialog.close();
			// Releases the document opened for the wizard before the stage shuts down in finally.
			document.release(null);
		} finally {
			shell.dispose();
			stage.shutdown();
		}
	}
}
