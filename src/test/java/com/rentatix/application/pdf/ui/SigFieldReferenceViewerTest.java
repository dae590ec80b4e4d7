/*
 * Launches a headless CommonStage, writes a one-page PDF with two empty signature fields,
 * Signature1 above Signature2, and opens it as a document. It creates the document signer wizard
 * with that document and an ExistingFieldReference to the second unsigned field, then starts the
 * wizard by reflection. Only the position page is built, on a plain shell, and made visible. The
 * page's selected radio buttons are gathered recursively: Signature2 must be among them, and the
 * choice of a new invisible field must not.
 */
package com.rentatix.application.pdf.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.claptz.stage.main.CommonStage;
import com.rentatix.security.document.signing.ui.DocumentSignerWizardFactory;
import com.rentatix.security.method.pdf.signing.PDFDocumentSigner;
import com.rentatix.security.method.pdf.signing.ui.PositionPage;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.design.widget.ExistingFieldReference;
import de.obvara.pdf.signature.common.PDSignatureTools;
import de.obvara.tools.functor.Args;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The signer wizard opened for a clicked empty signature field (args as
 * <code>WidgetSignatureWizardHandler</code> gives them) shows that field chosen on its position page.
 */
class SigFieldReferenceViewerTest {

	@Test
	void clickedFieldIsPreselected(@TempDir Path dir) throws Exception {
		ContainerBuilder stage = ContainerBuilder.create();
		stage.setContainerClass(CommonStage.class);
		stage.setBaseDir(dir.toFile());
		stage.setProfileDir(dir.resolve("profile").toFile());
		stage.setInstrumentStrictLoading(false);
		stage.selectLaunchHeadless();
		assertEquals(0, stage.launch());
		Shell shell = new Shell(Display.getDefault());
		try {
			Path pdf = dir.resolve("fields.pdf");
			try (PDDocument document = new PDDocument()) {
				PDAcroForm form = new PDAcroForm(document);
				document.getDocumentCatalog().setAcroForm(form);
				PDPage page = new PDPage();
				document.addPage(page);
				for (String name : new String[] { "Signature1", "Signature2" }) {
					PDSignatureField field = new PDSignatureField(form);
					field.setPartialName(name);
					PDAnnotationWidget widget = field.getWidgets().get(0);
					// Both widgets are 200 by 60 at x 100, with y 500 for Signature1 and 300 for
					// Signature2, so they do not overlap on the page.
					widget.setRectangle(new PDRectangle(100, name.endsWith("1") ? 500 : 300, 200, 60));
					widget.setPage(page);
					page.getAnnotations().add(widget);
					form.getFields().add(field);
				}
				document.save(pdf.toFile());
			}
			// The document is opened through the locator factory from the path string. Its impl is
			// the library's PDDocument, from which the unsigned fields are read.
			IDocument<?> document = DocumentTools.createDocument(DocumentLocatorFactory.get().createLocator(pdf.toString()));
			de.obvara.pdf.pd.PDDocument pd = (de.obvara.pdf.pd.PDDocument) document.getImpl();
			Args args = Args.create();
			args.put("document", document); //$NON-NLS-1$
			// Index 1 has to be Signature2, which the assertion on the selected buttons confirms.
			// The null second argument is passed as it stands.
			args.put(PDFDocumentSigner.ARG_FIELD, new ExistingFieldReference(PDSignatureTools.getUnsignedFields(pd).get(1),
					null));
			CommonWizard wizard = (CommonWizard) WizardTools.createWizard(DocumentSignerWizardFactory.ID, args);
			// ensureStarted is not public, so it is called by reflection to start the wizard
			// without a dialog. Renaming it breaks this test at run time, not at compile time.
			Method start = CommonWizard.class.getDeclaredMethod("ensureStarted");
			start.setAccessible(true);
			start.invoke(wizard);
			IWizardPage page = wizard.getPage(PositionPage.ID);
			// The page needs a parent control and must be made visible before its radio buttons
			// show the chosen field.
			page.createControl(shell);
			page.setVisible(true);
			List<String> selected = new ArrayList<>();
			collectSelected(page.getControl(), selected);
			assertTrue(selected.contains("Signature2"), selected.toString()); //$NON-NLS-1$
			// The button for a new invisible field shows the message key as its text here, and
			// that button must not be selected.
			assertFalse(selected.contains("SigFieldReferenceViewer.NewInvisibleFieldLabel"), selected.toString()); //$NON-NLS-1$
			document.release(null);
		} finally {
			shell.dispose();
			stage.shutdown();
		}
	}

	/**
	 * Adds the text of every selected radio button in the tree under control, depth first. Unlike
	 * a first-match search, it keeps collecting, so the assertions see every selection on the
	 * page.
	 */
	private static void collectSelected(Control control, List<String> selected) {
		if (control instanceof Button && (control.getStyle() & SWT.RADIO) != 0 && ((Button) control).getSelection()) {
			selected.add(((Button) control).getText());
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collectSelected(child, selected);
			}
		}
	}
}
