package com.rentatix.security.app.validation;

import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.IValidationContextFactory;
import de.obvara.security.app.validation.ValidationContextFactory;
import de.obvara.security.app.validation.common.ValidationContextTools;
import de.obvara.security.app.validation.commonpki.CommonPKIValidationContextFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.PreferencesTools;

/**
 * Creates the validation contexts of the stage: the validation settings of the
 * {@link ValidationEnvironment} (preferences node "validationContext") completed by the call's
 * args, handed to the installed {@link ValidationContextFactory} (the Common PKI one by default).
 */
public class StageValidationContextFactory implements IValidationContextFactory {

	/**
	 * Created eagerly, so get never returns null.
	 */
	private static final StageValidationContextFactory INSTANCE = new StageValidationContextFactory();

	public static StageValidationContextFactory get() {
		return INSTANCE;
	}

	/**
	 * The args the context that validated <code>state</code> was created with, or
	 * <code>null</code>.
	 */
	public static IArgs getArgs(Object state) {
		IValidationContext context = ValidationContextTools.basicGetContext(state);
		return context == null ? null : context.getArgs();
	}

	/**
	 * The settings from the preferences, overridden by <code>args</code>.
	 */
	public IArgs createArgs(IArgs args) {
		// Preferences are merged into the result of args.copy(), or into new args when args is
		// null.
		IArgs result = args == null ? Args.create() : args.copy();
		ValidationEnvironment environment = ValidationEnvironment.get();
		if (environment != null) {
			PreferencesTools.mergeArgs(environment.getValidationContextPreferences(), result);
		}
		return result;
	}

	@Override
	public IValidationContext createValidationContext(IArgs args) {
		IValidationContextFactory factory = ValidationContextFactory.get();
		// If this factory is itself installed as the global one, delegating to it would recurse
		// without end, so the Common PKI factory is used instead.
		if (factory == null || factory == this) {
			factory = CommonPKIValidationContextFactory.get();
		}
		return factory.createValidationContext(createArgs(args));
	}
}
