/*
 * Renders a template with one variable through JSTemplate and compares the exact output: literal
 * text, including quotes and the newline, is copied, code blocks run, and expression tags write
 * their values.
 */
package com.rentatix.report.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Report templates (.jst): text is copied, code runs, expressions are written.
 */
class JSTemplateTest {

	@Test
	void rendersTextCodeAndExpressions() throws Exception {
		Map<String, Object> variables = new HashMap<String, Object>();
		variables.put("model", "contract.pdf");
		// Each loop pass writes i and then the literal comma, so three passes give "1,2,3," with a
		// trailing comma.
		String template = "<h1>Report \"<%= model %>\"</h1>\n<% for (var i = 1; i <= 3; i++) { %><%= i %>,<% } %>";
		String result = JSTemplate.render(new StringReader(template), "test.jst", variables, null);
		assertEquals("<h1>Report \"contract.pdf\"</h1>\n1,2,3,", result);
	}
}
