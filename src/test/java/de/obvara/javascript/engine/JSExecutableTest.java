/*
 * Runs three scripts through ScriptLanguage: a sum over named args, then the probe "typeof java"
 * under a document protection domain and under a file protection domain.
 */
package de.obvara.javascript.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.common.ScriptLanguage;
import de.obvara.scripting.security.DocumentProtectionDomain;
import de.obvara.scripting.security.FileProtectionDomain;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.StringLocator;

/**
 * Scripts see the frame's named args; document scripts get no access to Java packages.
 */
public class JSExecutableTest {

	@Test
	public void argsAndProtection() throws Exception {
		ScriptLanguage language = ScriptLanguage.get();
		IExecutable sum = language.createExecutable(null, new StringLocator("a + b", "sum", "js"),
				new DocumentProtectionDomain());
		// The named args a = 2 and b = 3 are visible to the script, which returns 5.
		Object result = language.createInterpreter("test").process(null, sum, Args.createNamed("a", 2, "b", 3));
		// Read through Number, because the engine may return the value as another numeric type.
		assertEquals(5, ((Number) result).intValue());
		String probe = "typeof java";
		IExecutable document = language.createExecutable(null, new StringLocator(probe, "doc", "js"),
				new DocumentProtectionDomain());
		// Under the document domain the name java is not bound at all.
		assertEquals("undefined", language.createInterpreter("test").process(null, document, Args.create()));
		IExecutable file = language.createExecutable(null, new StringLocator(probe, "file", "js"),
				new FileProtectionDomain(null));
		// The same probe under the file domain finds java as an object.
		assertEquals("object", language.createInterpreter("test").process(null, file, Args.create()));
	}
}
