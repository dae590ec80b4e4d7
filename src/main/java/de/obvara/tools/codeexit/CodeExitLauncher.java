package de.obvara.tools.codeexit;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

/**
 * A functor that runs the code exit given by its call arguments "type" and "source"
 * (JavaScript when no type is given); the remaining arguments go to the code.
 */
public class CodeExitLauncher implements IFunctor<Object> {

	public static final String ARG_SOURCE = "source"; //$NON-NLS-1$

	public static final String ARG_TYPE = "type"; //$NON-NLS-1$

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		IArgs args = call.getArgs();
		Object type = args == null ? null : args.get(ARG_TYPE);
		Object source = args == null ? null : args.get(ARG_SOURCE);
		// Without a source nothing runs, and null is returned.
		if (source == null) {
			return null;
		}
		// The call's receiver becomes the owner, which scripts see as "owner".
		CodeExit codeExit = new CodeExit(call.getReceiver());
		codeExit.setType(type == null ? CodeExitHandlerRegistry.TYPE_JAVASCRIPT : String.valueOf(type));
		codeExit.setSource(String.valueOf(source));
		return codeExit.perform(call);
	}
}
