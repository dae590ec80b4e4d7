/*
 * Launches a headless container stage in a temporary directory, writes one sample file per
 * document type, opens each through a file locator and asks the viewer factory for a viewer,
 * comparing the viewer's simple class name with the expected one. The unavailable placeholder has
 * no file, so it is created from its document type name after the loop. The stage is shut down in
 * the finally block, so a failed comparison still ends the container.
 */
package de.obvara.viewer.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.stage.main.CommonStage;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.component.IDisposable;
import de.obvara.tools.locator.FileLocator;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * View documents: each document type goes to the viewer its type names (PDF, image, text, HTML,
 * XML tree, unknown and unavailable placeholders), the way ViewerTools.open asks for it.
 */
class DocumentViewerDispatchTest {

	/**
	 * The document goes in under the key "document" and the factory picks the viewer. A disposable
	 * viewer is disposed before its name is returned, so no viewer stays open from one file to the
	 * next. Only the class name leaves this method.
	 */
	private static String viewerOf(IDocument<?> document) throws Exception {
		Args viewerArgs = Args.create();
		viewerArgs.put("document", document); //$NON-NLS-1$
		Object viewer = FactoryTools.createInstance(DocumentViewerFactory.ID, viewerArgs);
		if (viewer instanceof IDisposable) {
			((IDisposable) viewer).dispose();
		}
		return viewer.getClass().getSimpleName();
	}

	@Test
	void eachTypeOpensInItsViewer(@TempDir Path dir) throws Exception {
		ContainerBuilder builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		builder.setBaseDir(dir.toFile());
		builder.setProfileDir(dir.resolve("profile").toFile()); //$NON-NLS-1$
		// Lenient loading and headless launch let the stage start without a display in a bare
		// temporary base directory.
		builder.setInstrumentStrictLoading(false);
		builder.selectLaunchHeadless();
		// A non-zero launch result fails the test here, before the try, so no document is created
		// and shutdown is not reached.
		assertEquals(0, builder.launch());
		try {
			Path pdf = dir.resolve("a.pdf"); //$NON-NLS-1$
			// A one-page PDF written by PDFBox gives a real PDF file rather than a named but empty
			// one.
			try (org.apache.pdfbox.pdmodel.PDDocument box = new org.apache.pdfbox.pdmodel.PDDocument()) {
				box.addPage(new org.apache.pdfbox.pdmodel.PDPage());
				box.save(pdf.toFile());
			}
			Path png = dir.resolve("b.png"); //$NON-NLS-1$
			ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png.toFile()); //$NON-NLS-1$
			// Files.writeString and Files.write return the path they wrote, so each key is the
			// file itself. Insertion order keeps the checks in the order written.
			Map<Path, String> expected = new LinkedHashMap<>();
			expected.put(pdf, "PDFViewer"); //$NON-NLS-1$
			expected.put(png, "ImageViewer"); //$NON-NLS-1$
			expected.put(Files.writeString(dir.resolve("c.txt"), "text"), "TextViewer"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			expected.put(Files.writeString(dir.resolve("d.html"), "<html><body>x</body></html>"), "HTMLViewer"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			expected.put(Files.writeString(dir.resolve("e.xml"), "<a><b/></a>"), "XMLViewer"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Three arbitrary bytes under an unregistered extension must fall through to the
			// unknown-type viewer.
			expected.put(Files.write(dir.resolve("f.xyz"), new byte[] { 1, 2, 3 }), "UnknownDocumentViewer"); //$NON-NLS-1$ //$NON-NLS-2$
			for (Map.Entry<Path, String> entry : expected.entrySet()) {
				// The file path is the assertion message, naming the file whose viewer differed.
				assertEquals(entry.getValue(), viewerOf(DocumentTools.createFromLocator(new FileLocator(entry.getKey().toString()), Args.create())), entry.getKey().toString());
			}
			assertEquals("UnavailableDocumentViewer", viewerOf(DocumentTools.createNew( //$NON-NLS-1$
					"com.rentatix.document.unavailable.UnavailableDocumentType", Args.create()))); //$NON-NLS-1$
		} finally {
			builder.shutdown();
		}
	}
}
