/*
 * Creates ApplicationStateValidator instances from call arguments. The integrity flag defaults to
 * false, and the previous VSApplication state is optional.
 */
package de.obvara.stage.trusted.state;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class ApplicationStateValidatorFactory extends CommonProcessorFactory {

	static public final String ID = ApplicationStateValidatorFactory.class
			.getName();

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		ApplicationStateValidator instance = new ApplicationStateValidator(this);
		instance.setCheckIntegrity(ArgTools.getBool(args,
				ApplicationStateValidator.ARG_CHECKINTEGRITY, false));
		// Any value that is not a VSApplication fails this cast, while null passes through and
		// leaves no earlier state.
		VSApplication state = (VSApplication) args
				.get(ApplicationStateValidator.ARG_PREVIOUSSTATE);
		instance.setPreviousState(state);
		return instance;
	}

}
