/*
 * Writes a one-page PDF carrying a single text annotation and a plain text file to the temp
 * folder, launches the common stage headless, and runs the trusted assessment functor on a
 * document made from each file. assess returns the list of aspects after checking that the first
 * one is not the general aspect. The test expects 8 aspects for the PDF and 2 for the text file.
 * The stage is shut down in finally after both assessments.
 */
package com.rentatix.trusted.assessment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.stage.main.CommonStage;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.locator.FileLocator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * In the stage launched headless, the trusted assessment of a PDF (with a note that has
 * no text) and of a text document collects the aspects of their types, not the general one.
 */
class TrustedAssessmentTest {

	@TempDir
	Path dir;

	@Test
	void typesAssessThemselves() throws Exception {
		Path pdf = dir.resolve("note.pdf");
		try (PDDocument document = new PDDocument()) {
			PDPage page = new PDPage();
			document.addPage(page);
			// PDAnnotationText is added with no contents set, which gives the PDF a note without
			// text.
			page.getAnnotations().add(new PDAnnotationText());
			document.save(pdf.toFile());
		}
		Path text = Files.writeString(dir.resolve("note.txt"), "plain text");
		ContainerBuilder stage = ContainerBuilder.create();
		stage.setContainerClass(CommonStage.class);
		stage.setBaseDir(dir.toFile());
		stage.setProfileDir(dir.resolve("profile").toFile());
		stage.setInstrumentStrictLoading(false);
		stage.selectLaunchHeadless();
		assertEquals(0, stage.launch());
		try {
			// Both assessments must run while the stage is up, because documents and the functor
			// are created through it.
			assertEquals(8, assess(pdf).size());
			assertEquals(2, assess(text).size());
		} finally {
			stage.shutdown();
		}
	}

	/**
	 * FunctorTools.perform finds the functor by TrustedAssessmentFactory.ID and passes the
	 * document under the arg document; the result is cast to a List. The document is released in
	 * finally even when the assertion fails, and an empty result would throw on get(0).
	 */
	private static List<?> assess(Path file) throws Exception {
		IDocument<?> document = DocumentTools.createDocument(new FileLocator(file.toFile()));
		try {
			List<?> aspects = (List<?>) FunctorTools.perform(TrustedAssessmentFactory.ID, Args.createNamed("document", document));
			assertFalse(aspects.get(0) instanceof AspectDocumentGeneral, String.valueOf(aspects));
			return aspects;
		} finally {
			document.release(null);
		}
	}
}
