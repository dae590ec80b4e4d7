package de.obvara.tools.codeexit;

import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;

/**
 * Static helpers for code exits.
 */
public class CodeExitTools {

	/**
	 * Runs source of type for owner with args.
	 */
	public static Object perform(String type, String source, Object owner, IArgs args) throws FunctorException {
		// The owner serves both as the code exit owner and as the call receiver.
		CodeExit codeExit = new CodeExit(owner);
		// A null type finds no handler, so perform throws FunctorExecutionException.
		codeExit.setType(type);
		codeExit.setSource(source);
		return codeExit.perform(new FunctorCall(owner, args));
	}

	private CodeExitTools() {
	}
}
