/*
 * Converts a one-page PostScript file to PDF through the Ghostscript library that
 * GhostscriptFinder locates, and is skipped when none is found. Both temporary files are deleted
 * afterwards.
 */
package de.obvara.ghostscript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * PostScript becomes PDF through the Ghostscript found on the PATH.
 */
public class GhostscriptTest {

	@Test
	public void convertToPdf() throws Exception {
		GhostscriptSettings settings = GhostscriptFinder.get().findGhostscriptSettings();
		Assumptions.assumeTrue(settings != null, "no Ghostscript on the PATH");
		Ghostscript ghostscript = new Ghostscript();
		ghostscript.setDllPath(settings.getDll());
		File in = File.createTempFile("gstest", ".ps");
		File out = new File(in.getPath() + ".pdf");
		try {
			Files.write(in.toPath(), "%!PS\n/Helvetica findfont 20 scalefont setfont 72 720 moveto (Hello) show showpage\n"
					.getBytes(StandardCharsets.ISO_8859_1));
			GhostscriptInstance instance = ghostscript.createInstance();
			// Arguments as on a gs command line, with the program name first; -dBATCH and
			// -dNOPAUSE keep the run from waiting for input.
			instance.setArgs(Arrays.asList("gs", "-q", "-dBATCH", "-dNOPAUSE", "-dSAFER", "-sDEVICE=pdfwrite",
					"-sOutputFile=" + out.getAbsolutePath(), in.getAbsolutePath()));
			// 0 is the success code of the run.
			assertEquals(0, instance.run());
			instance.freeInstance();
			// A written PDF starts with the "%PDF" header.
			assertTrue(new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
		} finally {
			// Runs even when an assertion fails, so no temporary files are left behind.
			in.delete();
			out.delete();
		}
	}
}
