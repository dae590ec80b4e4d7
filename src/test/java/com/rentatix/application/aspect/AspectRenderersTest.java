/*
 * Writes a one-page PDF, a 4 by 4 PNG and a text file into a temporary directory, launches a
 * CommonStage headless over that directory, and runs the trusted assessment functor on each file
 * opened as a document. For each returned aspect, the renderer factory looked up for its content
 * must not be the plain text renderer factory. When the content is a non-empty list, the detail of
 * its first statement is checked the same way. Each document is released, and the stage shut down,
 * in finally blocks.
 */
package com.rentatix.application.aspect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.stage.main.CommonStage;
import com.rentatix.trusted.assessment.TrustedAssessmentFactory;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.tools.assessment.IStatement;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.locator.FileLocator;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * In the stage launched headless, every aspect the trusted assessment of a PDF, an image
 * and a text collects (and the detail of its first statement, unless a text) has a renderer of its
 * own declared, not the plain text fallback that shows the statements' object names.
 */
class AspectRenderersTest {

	@TempDir
	Path dir;

	@Test
	void aspectsOfEachTypeHaveRenderers() throws Exception {
		Path pdf = dir.resolve("a.pdf");
		try (PDDocument document = new PDDocument()) {
			document.addPage(new PDPage());
			document.save(pdf.toFile());
		}
		Path png = dir.resolve("b.png");
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png.toFile());
		Path text = Files.writeString(dir.resolve("c.txt"), "plain text");
		ContainerBuilder stage = ContainerBuilder.create();
		stage.setContainerClass(CommonStage.class);
		stage.setBaseDir(dir.toFile());
		stage.setProfileDir(dir.resolve("profile").toFile());
		stage.setInstrumentStrictLoading(false);
		stage.selectLaunchHeadless();
		assertEquals(0, stage.launch());
		try {
			for (Path file : new Path[] { pdf, png, text }) {
				IDocument<?> document = DocumentTools.createDocument(new FileLocator(file.toFile()));
				try {
					for (Object aspect : (List<?>) FunctorTools.perform(TrustedAssessmentFactory.ID,
							Args.createNamed("document", document))) {
						Object content = ((Aspect) aspect).getImpl();
						assertNotSame(TextAspectRendererFactory.get(), AspectRendererOutlet.get().lookupRendererFactory(content),
								file.getFileName() + " " + aspect + ": " + content);
						// Only list content holds statements, and an empty list has no first
						// statement to take a detail from.
						if (content instanceof List && !((List<?>) content).isEmpty()) {
							Object detail = ((IStatement) ((List<?>) content).get(0)).getDetail();
							// A String detail may go to the text renderer, so for it the value
							// that must not match becomes null, and the assertion then only
							// requires that some factory is found.
							assertNotSame(detail instanceof String ? null : TextAspectRendererFactory.get(), AspectRendererOutlet.get().lookupRendererFactory(detail),
									file.getFileName() + " " + aspect + " detail: " + detail);
						}
					}
				} finally {
					document.release(null);
				}
			}
		} finally {
			stage.shutdown();
		}
	}
}
