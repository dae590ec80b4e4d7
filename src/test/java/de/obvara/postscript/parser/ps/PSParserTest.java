/*
 * Runs DSCParser with a DSCHeaderHandler over short DSC headers held in memory, reads the options
 * back through the header, and decodes a fixed ASCII85 sample.
 */
package de.obvara.postscript.parser.ps;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import de.obvara.postscript.dsc.DSCHeader;
import de.obvara.postscript.filter.ASCII85InputStream;
import de.obvara.postscript.parser.dsc.DSCHeaderHandler;
import de.obvara.postscript.parser.dsc.DSCParser;

/**
 * DSC header options are parsed as PostScript literals; ASCII85 data decodes.
 */
public class PSParserTest {

	@Test
	public void headerOptions() throws Exception {
		String ps = "%!PS-Adobe-3.0\n%%Title: My Doc (x)\n%%BoundingBox: 0 0 612 792\n%%EndComments\nshowpage\n";
		DSCHeader header = header(ps);
		// The title keeps its parentheses as text, so "My Doc (x)" comes back whole.
		assertEquals("My Doc (x)", header.getCommentOption("Title"));
		// Options are addressed by comment name plus a 0-based index: BoundingBox.2 is the third
		// number, 612.
		assertEquals(612, header.getCommentOption("BoundingBox.2"));
	}

	@Test
	public void headerOptionsDirectlyAfterColon() throws Exception {
		// These comments have no space after the colon and Creator has no value; Pages:3 still
		// yields the integer 3.
		String ps = "%!PS-Adobe-3.0\n%%Title:Report\n%%Creator:\n%%Pages:3\n%%EndComments\nshowpage\n";
		DSCHeader header = header(ps);
		assertEquals("Report", header.getCommentOption("Title"));
		assertEquals(3, header.getCommentOption("Pages"));
	}

	@Test
	public void headerOptionsWithExponentAndRadixNumbers() throws Exception {
		String ps = "%!PS-Adobe-3.0\n%%HiResBoundingBox: 0 0 6.12e2 16#1F\n%%EndComments\nshowpage\n";
		DSCHeader header = header(ps);
		// 6.12e2 reads as the real 612.0, and the radix number 16#1F counts as the fourth option.
		assertEquals(612.0, header.getCommentOption("HiResBoundingBox.2"));
		assertEquals(4, header.getComment("HiResBoundingBox").getOptions().size());
	}

	private static DSCHeader header(String ps) throws Exception {
		DSCParser parser = new DSCParser();
		DSCHeaderHandler handler = new DSCHeaderHandler();
		parser.setHandler(handler);
		// ISO-8859-1 turns each char into exactly one byte.
		parser.parse(new ByteArrayInputStream(ps.getBytes(StandardCharsets.ISO_8859_1)));
		return handler.getHeader();
	}

	@Test
	public void ascii85() throws Exception {
		ASCII85InputStream in = new ASCII85InputStream(
				new ByteArrayInputStream("87cURD]i,\"Ebo80~>".getBytes(StandardCharsets.ISO_8859_1)));
		// The trailing ~> ends the ASCII85 data, and the decoded bytes are read as ISO-8859-1
		// text.
		assertEquals("Hello World!", new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
	}
}
