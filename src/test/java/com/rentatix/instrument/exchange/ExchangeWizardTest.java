/*
 * Runs the export wizard end to end in a headless stage launched in a temporary directory. It
 * writes a one-field AcroForm PDF with PDFBox, opens it as a document and starts the exporter
 * selection wizard with the FDF exporter and a target file already given. It then checks that the
 * FDF file holds the field's value. It also checks that a wizard factory is found for the FDF
 * exporter and that the HTML importer is among the importer factories. The container is shut down
 * in finally, whether or not the checks pass.
 */
package com.rentatix.instrument.exchange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.claptz.stage.main.CommonStage;
import com.rentatix.instrument.exchange.wizard.ex.ExporterSelectionWizardFactory;
import com.rentatix.pdf.exchange.html.HTMLImporterFactory;
import com.rentatix.pdf.exchange.xfdf.FDFExporterFactory;

import de.obvara.document.common.DocumentTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.FileLocator;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Import/export from the window: the export wizard hands the document to the exporter
 * chosen (its file page declared), and the HTML importer is among the importers offered.
 */
class ExchangeWizardTest {

	@Test
	void exportWizardWritesFormValuesAndHtmlIsImportable(@TempDir Path dir) throws Exception {
		ContainerBuilder builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		builder.setBaseDir(dir.toFile());
		builder.setProfileDir(dir.resolve("profile").toFile()); //$NON-NLS-1$
		builder.setInstrumentStrictLoading(false);
		builder.selectLaunchHeadless();
		// The test treats a launch result of 0 as success and goes no further otherwise.
		assertEquals(0, builder.launch());
		try {
			Path pdf = dir.resolve("form.pdf"); //$NON-NLS-1$
			// The PDFBox document is closed by try-with-resources, so the file is fully saved
			// before it is opened again as a document.
			try (PDDocument box = new PDDocument()) {
				box.addPage(new PDPage());
				PDAcroForm form = new PDAcroForm(box);
				box.getDocumentCatalog().setAcroForm(form);
				PDTextField field = new PDTextField(form);
				field.setPartialName("customer"); //$NON-NLS-1$
				form.getFields().add(field);
				// Writes the value straight into the V entry of the field dictionary instead of
				// going through the field's value setter.
				field.getCOSObject().setString(org.apache.pdfbox.cos.COSName.V, "Alice"); //$NON-NLS-1$
				box.save(pdf.toFile());
			}
			Path fdf = dir.resolve("form.fdf"); //$NON-NLS-1$
			Args args = Args.create();
			// Opens the saved PDF through the document framework; the wizard receives this
			// document rather than the file path.
			args.put("document", DocumentTools.createFromLocator(new FileLocator(pdf.toString()), Args.create())); //$NON-NLS-1$
			// The exporter is chosen by its factory id, together with the export locator, so the
			// wizard already has what it needs to write the file.
			args.put("exporterFactory", FDFExporterFactory.ID); //$NON-NLS-1$
			args.put("exportLocator", new FileLocator(fdf.toFile())); //$NON-NLS-1$
			// Makes sure an SWT Display exists on this thread before the wizard is created.
			org.eclipse.swt.widgets.Display.getDefault();
			IWizard wizard = (IWizard) WizardTools.lookupWizardFactory(ExporterSelectionWizardFactory.ID).createInstance(args);
			// The file is read right after start returns, so the export must have completed by
			// then.
			wizard.start();
			// FDF stores string values as PDF literal strings in parentheses. Reading the file as
			// ISO-8859-1 maps each byte to one character.
			assertTrue(new String(Files.readAllBytes(fdf), StandardCharsets.ISO_8859_1).contains("(Alice)")); //$NON-NLS-1$
			assertTrue(WizardTools.lookupWizardFactoryForTargetFactory(FDFExporterFactory.ID) != null);
			assertTrue(Arrays.stream(ExchangeTools.getImporterFactories()).map(IFactory::getId)
					.anyMatch(HTMLImporterFactory.ID::equals));
		} finally {
			builder.shutdown();
		}
	}
}
