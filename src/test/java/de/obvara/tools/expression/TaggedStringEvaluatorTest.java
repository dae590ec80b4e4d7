/*
 * Exercises the tagged-string evaluator. ${...} parts resolve from named roots or from the call's
 * args, a ":d" form writes times as dates, and a "js:" part runs as script. A ":?name" part is
 * kept only when that arg is set, and an unresolved part either stays in the text or raises
 * EvaluationException, depending on the swallow setting.
 */
package de.obvara.tools.expression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.functor.Args;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

class TaggedStringEvaluatorTest {

	@Test
	void expandsPathsFromRootsAndArguments() throws Exception {
		MapResolver roots = new MapResolver(true);
		// The echo resolver writes the path back inside the given prefix and suffix, so
		// ${batch.path} survives for a later evaluation.
		roots.put("batch", new EchoResolver("${batch.", "}"));
		Args file = Args.create();
		file.put("name", "report");
		roots.put("file", file);
		Args args = Args.create();
		args.put("ext", "pdf");
		// file.name comes from the root "file", and ext comes from the call's args.
		Object result = TaggedStringEvaluator.decorate(roots).evaluate("${file.name}.${ext} ${batch.path}", args);
		assertEquals("report.pdf ${batch.path}", result);
	}

	@Test
	void dateFormWritesTimesAsDatesAndEchoesStayForLater() throws Exception {
		MapResolver roots = new MapResolver(true);
		roots.put("run", new EchoResolver("${run.", "}"));
		Args args = Args.create();
		// Local-time milliseconds parsed with the same pattern that the :d form prints, so the
		// output repeats the input text.
		args.put("start", Long.valueOf(new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss_SSS").parse("2024_03_05-06_07_08_009").getTime()));
		Object result = TaggedStringEvaluator.decorate(roots).evaluate("${start:d}/${run.start:d}", args);
		assertEquals("2024_03_05-06_07_08_009/${run.start:d}", result);
	}

	@Test
	void scriptPartsRunWithRhino() throws Exception {
		Args args = Args.create();
		args.put("count", Integer.valueOf(20));
		// count is taken from the args: 20 * 2 + 2 = 42.
		Object result = TaggedStringEvaluator.decorate(new MapResolver()).evaluate("n=${js: count * 2 + 2}", args);
		assertEquals("n=42", result);
	}

	@Test
	void unresolvedExpressionsStayOrFail() throws Exception {
		TaggedStringEvaluator evaluator = TaggedStringEvaluator.decorate(new MapResolver());
		assertEquals("a ${unknown} b", evaluator.evaluate("a ${unknown} b", Args.create()));
		evaluator.setSwallowExceptions(false);
		assertThrows(EvaluationException.class, () -> evaluator.evaluate("a ${unknown} b", Args.create()));
	}

	@Test
	void systemTimesAndPartsOnlyOnCollision() throws Exception {
		// Without "collision", both guarded parts vanish. With it, the time digits and a dot are
		// put before the name.
		String template = "${system.time:?collision}${\".\":?collision}${name}";
		Args args = Args.create();
		args.put("name", "invoice.pdf");
		assertEquals("invoice.pdf", TemplateEvaluator.get().evaluate(template, args));
		args.put("collision", Boolean.TRUE);
		assertTrue(((String) TemplateEvaluator.get().evaluate(template, args)).matches("\\d+\\.invoice\\.pdf"));
		Object first = ExpressionEvaluator.get().evaluate("system.uniquetime", null);
		assertNotEquals(first, ExpressionEvaluator.get().evaluate("system.uniquetime", null));
		assertTrue(String.valueOf(ExpressionEvaluator.get().evaluate("system.uniquetime:d", null))
				.matches("\\d{4}_\\d\\d_\\d\\d-\\d\\d_\\d\\d_\\d\\d_\\d{3}"));
	}
}
