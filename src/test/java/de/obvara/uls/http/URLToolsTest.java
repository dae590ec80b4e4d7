package de.obvara.uls.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * A path with accented letters and the euro sign is escaped in UTF-8 throughout, like the other
 * characters, so it decodes back to the same path.
 */
class URLToolsTest {

	@Test
	void pathWithAccentsAndEuroIsEscapedAsUtf8() {
		String path = "/Pr\u00e9sentation/Geb\u00fchr 5\u20ac.pdf";
		String escaped = URLTools.urlPathEscapeEncodeHTTP(path);
		assertEquals("/Pr%c3%a9sentation/Geb%c3%bchr%205%e2%82%ac.pdf", escaped);
		assertEquals(path, URLDecoder.decode(escaped, StandardCharsets.UTF_8));
		assertEquals("http://host/Pr%c3%a9sentation/Geb%c3%bchr%205%e2%82%ac.pdf", URLTools.trimToURLConform("http://host" + path));
	}
}
