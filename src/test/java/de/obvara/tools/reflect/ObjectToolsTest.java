/*
 * Calls Greeter.greet by name through ObjectTools.invokeArgs and checks the result.
 */
package de.obvara.tools.reflect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import org.junit.jupiter.api.Test;

/**
 * Named invocation reaches a plain object's public method taking the args.
 */
class ObjectToolsTest {

	/**
	 * A public static nested class whose public method takes IArgs, the shape that invokeArgs
	 * finds by name.
	 */
	public static class Greeter {
		public String greet(IArgs args) {
			return "hello " + args.get("name");
		}
	}

	@Test
	void invokeArgsOnPlainObject() throws Exception {
		Args args = Args.create();
		args.put("name", "world");
		assertEquals("hello world", ObjectTools.invokeArgs(new Greeter(), "greet", args));
	}
}
