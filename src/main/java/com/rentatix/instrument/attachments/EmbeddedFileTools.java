package com.rentatix.instrument.attachments;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDEmbeddedFile;
import de.obvara.pdf.pd.PDFileSpecification;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.yalf.api.Level;
import de.obvara.viewer.common.ViewerTools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.swt.program.Program;

/**
 * Helpers for embedded files (attachments) of PDF documents.
 */
public class EmbeddedFileTools {

	/**
	 * The content of the embedded file (the /UF stream, else the /F stream), or null.
	 */
	public static byte[] getBytes(PDFileSpecification specification) {
		if (specification == null) {
			return null;
		}
		// The /UF stream is preferred; /F is only the fallback.
		PDEmbeddedFile file = specification.getEmbeddedFile(PDFileSpecification.DK_UF);
		if (file == null) {
			file = specification.getEmbeddedFile(PDFileSpecification.DK_F);
		}
		return file == null ? null : file.getBytes();
	}

	/**
	 * The file name of the embedded file ("attachment" when it has none).
	 */
	public static String getFileName(PDFileSpecification specification) {
		String name = specification == null ? null : specification.getFile();
		if (name == null || name.isEmpty()) {
			return "attachment"; //$NON-NLS-1$
		}
		// Both separators count as path separators, so "dir\sub/a.pdf" yields "a.pdf".
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return slash >= 0 ? name.substring(slash + 1) : name;
	}

	/**
	 * The embedded file as a document of the type its name says.
	 */
	public static IDocument createDocument(PDFileSpecification specification) throws IOException {
		byte[] bytes = getBytes(specification);
		if (bytes == null) {
			throw new IOException("no embedded file " + getFileName(specification)); //$NON-NLS-1$
		}
		// The document type is chosen by the file name passed to the locator.
		IDocument document = DocumentTools.createFromLocator(new ByteArrayLocator(bytes, getFileName(specification)),
				Args.create());
		if (document == null) {
			throw new IOException("can not read " + getFileName(specification)); //$NON-NLS-1$
		}
		return document;
	}

	/**
	 * Shows the embedded file: in the application's viewer when one reads it, else with the
	 * program the desktop has for it (from a temporary copy).
	 */
	public static void openFile(PDFileSpecification specification) {
		try {
			IDocument document = createDocument(specification);
			// A null result from the viewer counts as no viewer and falls through to the desktop
			// program.
			if (ViewerTools.open(document) != null) {
				return;
			}
		} catch (IOException | RuntimeException e) {
			PACKAGE.Log.log(Level.DEBUG, "no viewer for " + getFileName(specification) + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		byte[] bytes = getBytes(specification);
		if (bytes == null) {
			return;
		}
		try {
			String name = getFileName(specification);
			int dot = name.lastIndexOf('.');
			// The extension is kept so the desktop can choose a program: "a.pdf" gives ".pdf", a
			// name without a dot ".bin".
			File temp = File.createTempFile("attachment", dot >= 0 ? name.substring(dot) : ".bin"); //$NON-NLS-1$ //$NON-NLS-2$
			// The temporary copy is removed only when the JVM exits, so it still exists while the
			// launched program reads it.
			temp.deleteOnExit();
			Files.write(temp.toPath(), bytes);
			Program.launch(temp.getAbsolutePath());
		} catch (IOException e) {
			PACKAGE.Log.log(Level.WARN, "can not open " + getFileName(specification), e); //$NON-NLS-1$
		}
	}

	private EmbeddedFileTools() {
	}
}
