/*
 * Launches a headless stage in a temporary directory, writes a one-page PDF and opens the PDF
 * signer wizard for it. It then builds two of the wizard's pages on a plain shell. The position
 * page's control must be a ScrolledComposite whose content has at least one child. The first Combo
 * of the timestamp page must list "aisTimestampDeviceProvider". The wizard is started through its
 * non-public ensureStarted before any page is fetched.
 */
package com.rentatix.security.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.claptz.stage.main.CommonStage;
import com.rentatix.security.document.signing.ui.TimestampSelectionPage;
import com.rentatix.security.method.pdf.signing.ui.PDFDocumentSignerWizardFactory;
import com.rentatix.security.method.pdf.signing.ui.PositionPage;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.Args;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PDF signer wizard's position page builds its field chooser in the scrolled body the
 * security page base hands it; its timestamp page offers the AIS timestamp device.
 */
class AbstractSecurityWizardPageTest {

	@Test
	void positionPageBuildsInScrolledBody(@TempDir Path dir) throws Exception {
		ContainerBuilder stage = ContainerBuilder.create();
		stage.setContainerClass(CommonStage.class);
		stage.setBaseDir(dir.toFile());
		stage.setProfileDir(dir.resolve("profile").toFile());
		stage.setInstrumentStrictLoading(false);
		stage.selectLaunchHeadless();
		assertEquals(0, stage.launch());
		// A plain top-level shell is only the parent for the page controls; the finally disposes
		// it before the stage shuts down.
		Shell shell = new Shell(Display.getDefault());
		try {
			Path pdf = dir.resolve("plain.pdf");
			try (PDDocument document = new PDDocument()) {
				document.addPage(new PDPage());
				document.save(pdf.toFile());
			}
			// The document is loaded through the locator factory from the file's path and released
			// once the checks have passed.
			IDocument<?> document = DocumentTools.createDocument(DocumentLocatorFactory.get().createLocator(pdf.toString()));
			CommonWizard wizard = (CommonWizard) WizardTools.createWizard(PDFDocumentSignerWizardFactory.ID,
					Args.createNamed("document", document));
			// ensureStarted is not public, so it is called through reflection; the pages are
			// fetched only after this start.
			Method start = CommonWizard.class.getDeclaredMethod("ensureStarted");
			start.setAccessible(true);
			start.invoke(wizard);
			IWizardPage page = wizard.getPage(PositionPage.ID);
			page.createControl(shell);
			// The page's top control must be a ScrolledComposite, and its content composite holds
			// the page body, so at least one child there shows the field chooser was built inside
			// it.
			ScrolledComposite scrolled = (ScrolledComposite) page.getControl();
			assertTrue(((Composite) scrolled.getContent()).getChildren().length > 0);
			// the timestamp page offers the declared AIS timestamp device
			IWizardPage timestamps = wizard.getPage(TimestampSelectionPage.class.getName());
			timestamps.createControl(shell);
			// Takes the first Combo among the page's direct children; get() throws if there is
			// none, which fails the test.
			Combo devices = (Combo) Arrays.stream(((Composite) timestamps.getControl()).getChildren())
					.filter(c -> c instanceof Combo).findFirst().get();
			assertTrue(Arrays.asList(devices.getItems()).contains("aisTimestampDeviceProvider"));
			document.release(null);
		} finally {
			shell.dispose();
			stage.shutdown();
		}
	}
}
