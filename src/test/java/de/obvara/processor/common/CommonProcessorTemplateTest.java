package de.obvara.processor.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.security.app.timestamp.TimestampCreatorFactory;

import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.functor.Args;

import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * A processor's templates (as its output names, "${environment.tempdir}/${Title}_${serial}.pdf")
 * resolve what the processor does not know through the application's expressions, and "serial"
 * differs from processor to processor; a name nobody knows stays as written.
 */
class CommonProcessorTemplateTest {

	@Test
	void namesFallThroughAndSerialsDiffer() throws Exception {
		// Two instances, each made by its own factory, so each has its own serial.
		CommonProcessor first = new TimestampCreatorFactory().createInstance(Args.create());
		CommonProcessor second = new TimestampCreatorFactory().createInstance(Args.create());
		String template = "${environment.tempdir}/out_${serial}.pdf";
		String name = (String) first.getTemplateEvaluator().evaluate(template, Args.create());
		// The processor does not know "environment.tempdir", so it is resolved through the
		// application's expressions; "serial" is digits only.
		assertTrue(name.matches(Pattern.quote(FileEnvironment.get().getTempDir().getAbsolutePath()) + "/out_\\d+\\.pdf"),
				name);
		// Another processor yields a different serial.
		assertNotEquals(name, second.getTemplateEvaluator().evaluate(template, Args.create()));
		// Evaluating again on the same processor gives the same name: the serial is fixed per
		// processor, not per call.
		assertEquals(name, first.getTemplateEvaluator().evaluate(template, Args.create()));
		// A name known neither to the processor nor to the application is left as written.
		assertEquals("${Title}.pdf", first.getTemplateEvaluator().evaluate("${Title}.pdf", Args.create()));
	}
}
