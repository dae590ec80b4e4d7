/*
 * Builds an A4 PDF form with two text fields, name and city, both filled in, and loads it into the
 * PDF library's document model. Two of the tests launch a headless CommonStage so the action
 * handlers it declares are present. They then pass Hide, ResetForm and JavaScript action
 * dictionaries to the ActionProcessor together with a TriggerEvent, and read the fields back
 * through PDFBox. The third test needs no stage: it loads a Hide action with a chained JavaScript
 * action into an EventNode and builds its chain twice, checking that the chain is not doubled.
 */
package com.rentatix.application.pdf.action.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.application.pdf.action.kernel.EventNode;
import com.rentatix.claptz.stage.main.CommonStage;
import com.rentatix.scripting.javascript.engine.DocumentJavaScriptEnvironment;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.action.ActionProcessor;
import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.locator.ByteArrayLocator;

import java.io.ByteArrayOutputStream;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PDF actions: with the stage launched headless, Hide, ResetForm and JavaScript actions go to the
 * handlers the PDF application declares and change the form of the document being processed; the
 * action page's tree chains an event's actions the same way however often it is committed.
 */
class FormActionHandlersTest {

	/**
	 * Returns the saved bytes of a form whose two fields share one widget rectangle on the single
	 * page. The Helv font in the default resources and the default appearance string give PDFBox
	 * what it needs to build an appearance when setValue fills each field. Each field is added to
	 * the form before its value is set.
	 */
	private static byte[] formPdf() throws Exception {
		try (org.apache.pdfbox.pdmodel.PDDocument box = new org.apache.pdfbox.pdmodel.PDDocument()) {
			PDPage page = new PDPage(PDRectangle.A4);
			box.addPage(page);
			PDAcroForm form = new PDAcroForm(box);
			box.getDocumentCatalog().setAcroForm(form);
			PDResources resources = new PDResources();
			resources.put(org.apache.pdfbox.cos.COSName.getPDFName("Helv"), PDType1Font.HELVETICA);
			form.setDefaultResources(resources);
			form.setDefaultAppearance("/Helv 10 Tf 0 g");
			for (String name : new String[] { "name", "city" }) { //$NON-NLS-1$ //$NON-NLS-2$
				PDTextField field = new PDTextField(form);
				field.setPartialName(name);
				PDAnnotationWidget widget = field.getWidgets().get(0);
				widget.setRectangle(new PDRectangle(50, 700, 200, 20));
				widget.setPage(page);
				page.getAnnotations().add(widget);
				form.getFields().add(field);
				field.setValue("filled"); //$NON-NLS-1$
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			box.save(out);
			return out.toByteArray();
		}
	}

	/**
	 * Creates an action dictionary that holds only its /S type entry; callers add the entries
	 * specific to that type.
	 */
	private static COSDictionary action(String type) {
		COSDictionary action = COSDictionary.create();
		action.put(COSName.constant("S"), COSName.constant(type)); //$NON-NLS-1$
		return action;
	}

	/**
	 * Launches a CommonStage headless over dir, with its profile in dir/profile, and fails the
	 * test unless launch returns 0. Callers must shut down the returned builder.
	 */
	private static ContainerBuilder launchHeadless(Path dir) throws Exception {
		ContainerBuilder builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		builder.setBaseDir(dir.toFile());
		builder.setProfileDir(dir.resolve("profile").toFile()); //$NON-NLS-1$
		builder.setInstrumentStrictLoading(false);
		builder.selectLaunchHeadless();
		assertEquals(0, builder.launch());
		return builder;
	}

	@Test
	void hideAndResetFormChangeTheForm(@TempDir Path dir) throws Exception {
		ContainerBuilder builder = launchHeadless(dir);
		try {
			PDDocument doc = PDDocument.createFromLocator(new ByteArrayLocator(formPdf(), "form.pdf")); //$NON-NLS-1$
			IDocument document = (IDocument) DocumentTools.createFromImpl("com.rentatix.document.pdf.PDFDocumentType", null, doc); //$NON-NLS-1$
			// This processor only reports success when it runs; it serves as the source of the
			// trigger events, so the actions have a document being processed.
			CommonDocumentProcessor processor = new CommonDocumentProcessor(null, document) {
				@Override
				protected void basicRun() {
					ok();
				}
			};
			// The PDFBox document behind the wrapper is the one the actions change, so fields read
			// from it show their effects.
			org.apache.pdfbox.pdmodel.PDDocument box = doc.cosGetDoc().cosGetPDFBox();
			PDTextField field = (PDTextField) box.getDocumentCatalog().getAcroForm().getField("name"); //$NON-NLS-1$

			COSDictionary hide = action("Hide"); //$NON-NLS-1$
			// /T names the field the Hide action hides.
			hide.put(COSName.constant("T"), COSString.create("name")); //$NON-NLS-1$ //$NON-NLS-2$
			TriggerEvent event = new TriggerEvent(processor, null);
			// The action type is passed separately from the dictionary, and here it matches the
			// dictionary's /S entry.
			ActionProcessor.get().process(event, COSName.constant("Hide"), hide); //$NON-NLS-1$
			assertTrue(event.isExecuted());
			assertTrue(field.getWidgets().get(0).isHidden());

			// /Flags 1: reset all fields except those listed
			PDTextField city = (PDTextField) box.getDocumentCatalog().getAcroForm().getField("city"); //$NON-NLS-1$
			COSDictionary resetOthers = action("ResetForm"); //$NON-NLS-1$
			resetOthers.put(COSName.constant("Fields"), COSArray.create().add(COSString.create("name"))); //$NON-NLS-1$ //$NON-NLS-2$
			resetOthers.put(COSName.constant("Flags"), COSInteger.create(1)); //$NON-NLS-1$
			ActionProcessor.get().process(new TriggerEvent(processor, null), COSName.constant("ResetForm"), resetOthers); //$NON-NLS-1$
			assertEquals("filled", field.getValueAsString()); //$NON-NLS-1$
			assertEquals("", city.getValueAsString()); //$NON-NLS-1$

			event = new TriggerEvent(processor, null);
			// A ResetForm with neither /Fields nor /Flags resets every field, so name, which the
			// previous action kept, is now emptied too.
			ActionProcessor.get().process(event, COSName.constant("ResetForm"), action("ResetForm")); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(event.isExecuted());
			assertEquals("", field.getValueAsString()); //$NON-NLS-1$
		} finally {
			builder.shutdown();
		}
	}

	@Test
	void documentJavaScriptSetsAField(@TempDir Path dir) throws Exception {
		ContainerBuilder builder = launchHeadless(dir);
		try {
			PDDocument doc = PDDocument.createFromLocator(new ByteArrayLocator(formPdf(), "form.pdf")); //$NON-NLS-1$
			PDTextField field = (PDTextField) doc.cosGetDoc().cosGetPDFBox().getDocumentCatalog().getAcroForm()
					.getField("name"); //$NON-NLS-1$
			DocumentJavaScriptEnvironment.get().setPopupOnError(true);
			COSDictionary script = action("JavaScript"); //$NON-NLS-1$
			script.put(COSName.constant("JS"), COSString.create("this.getField('name').value = 'scripted';")); //$NON-NLS-1$ //$NON-NLS-2$
			// Unlike in the other test, the event's source here is the PDF document itself, with
			// no processor.
			TriggerEvent event = new TriggerEvent(doc, null);
			ActionProcessor.get().process(event, COSName.constant("JavaScript"), script); //$NON-NLS-1$
			assertTrue(event.isExecuted());
			// The script's assignment to the field value must reach the PDFBox field read before
			// the action ran.
			assertEquals("scripted", field.getValueAsString()); //$NON-NLS-1$
		} finally {
			builder.shutdown();
		}
	}

	@Test
	void committingTwiceChainsTheActionsOnce() throws Exception {
		// an event with two actions, as the action page loads them: Hide with /Next JavaScript
		COSDictionary hide = action("Hide"); //$NON-NLS-1$
		hide.put(COSName.constant("Next"), action("JavaScript")); //$NON-NLS-1$ //$NON-NLS-2$
		// /U is the mouse-up trigger key of the PDF standard; the label is only its display text.
		EventNode event = new EventNode(COSName.constant("U"), "Mouse up"); //$NON-NLS-1$ //$NON-NLS-2$
		// The Hide dictionary, together with its /Next entry, becomes the PDAction the node loads
		// into its tree.
		event.loadAction((PDAction) PDAction.META.createFromCos(hide));
		// Apply, then OK: the page builds the chain of the same tree twice
		event.getAction();
		PDAction first = event.getAction();
		// Even after two builds, Hide must have exactly one next action, the JavaScript one, and
		// that action must have none. A doubled chain would show up as a second entry or as a
		// nested next action.
		assertEquals(1, first.getNext().size());
		assertEquals(COSName.constant("JavaScript"), first.getNext().get(0).cosGetActionType()); //$NON-NLS-1$
		assertTrue(first.getNext().get(0).getNext().isEmpty());
	}
}
