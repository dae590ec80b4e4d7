package com.rentatix.claptz.common.wizard;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.ui.Toolkit;

/**
 * Runs processors through their wizards: with a user the wizard collects the args and runs the
 * target on finish; without one (or without a wizard) the target runs with the args given.
 * Wizard factories are found by id, or for a target factory by being registered with it as
 * target or by name ("XFactory": "XWizardFactory" in the same or a "ui" package).
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class WizardTools {

	public static final String ARG_STYLE = "style"; //$NON-NLS-1$

	/**
	 * A new wizard of the wizard factory <code>wizardFactoryId</code>.
	 */
	public static IWizard createWizard(String wizardFactoryId, IArgs args) throws ObjectCreationException {
		IWizardFactory factory = lookupWizardFactory(wizardFactoryId);
		if (factory == null) {
			throw new ObjectCreationException("no wizard factory '" + wizardFactoryId + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return (IWizard) factory.createInstance(args == null ? Args.create() : args);
	}

	/**
	 * A new wizard for the target factory <code>factory</code>, <code>null</code> if it has none.
	 */
	public static IWizard createWizardForFactory(IFactory factory, IArgs args) throws ObjectCreationException {
		IWizardFactory wizardFactory = factory == null ? null : lookupWizardFactoryForTargetFactory(factory.getId());
		if (wizardFactory == null) {
			return null;
		}
		return (IWizard) wizardFactory.createInstance(args == null ? Args.create() : args);
	}

	protected static boolean isSilent(IArgs args) {
		if (Toolkit.get().isSilent()) {
			return true;
		}
		WizardStyle style = ArgTools.getEnumItem(args, WizardStyle.META, ARG_STYLE);
		return style == WizardStyle.NONE;
	}

	/**
	 * The wizard factory of the id, <code>null</code> if there is none.
	 */
	public static IWizardFactory lookupWizardFactory(String id) {
		IFactory factory = Outlet.get().lookupFactory(id);
		return factory instanceof IWizardFactory ? (IWizardFactory) factory : null;
	}

	/**
	 * The wizard factory whose target is the factory <code>targetFactoryId</code>,
	 * <code>null</code> if there is none.
	 */
	public static IWizardFactory lookupWizardFactoryForTargetFactory(String targetFactoryId) {
		if (targetFactoryId == null) {
			return null;
		}
		for (IFactory factory : Outlet.get().lookupFactories(IWizard.class)) {
			if (factory instanceof IWizardFactory) {
				IFactory target = ((IWizardFactory) factory).getTargetFactory();
				if (target != null && targetFactoryId.equals(target.getId())) {
					return (IWizardFactory) factory;
				}
			}
		}
		int dot = targetFactoryId.lastIndexOf('.');
		if (!targetFactoryId.endsWith("Factory") || dot < 0) { //$NON-NLS-1$
			return null;
		}
		String pkg = targetFactoryId.substring(0, dot);
		String name = targetFactoryId.substring(dot + 1, targetFactoryId.length() - "Factory".length()) //$NON-NLS-1$
				+ "WizardFactory"; //$NON-NLS-1$
		String parent = pkg.lastIndexOf('.') < 0 ? pkg : pkg.substring(0, pkg.lastIndexOf('.'));
		String[] candidates = { pkg + "." + name, pkg + ".ui." + name, pkg + ".wizard." + name, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				parent + ".ui." + name }; //$NON-NLS-1$
		for (String candidate : candidates) {
			IWizardFactory wizardFactory = lookupWizardFactory(candidate);
			if (wizardFactory != null) {
				IFactory target = wizardFactory.getTargetFactory();
				if (target == null || targetFactoryId.equals(target.getId())) {
					return wizardFactory;
				}
			}
		}
		return null;
	}

	/**
	 * Run the processor of <code>factory</code>: through its wizard if it has one and a user can
	 * be asked, else directly; the result.
	 */
	public static Object processProcessor(IFactory factory, IArgs args) throws FunctorException {
		if (factory == null) {
			throw new FunctorExecutionException("no processor factory"); //$NON-NLS-1$
		}
		if (args == null) {
			args = Args.create();
		}
		if (!isSilent(args)) {
			IWizard wizard;
			try {
				wizard = createWizardForFactory(factory, args);
			} catch (ObjectCreationException e) {
				throw new FunctorExecutionException(e);
			}
			if (wizard != null) {
				wizard.start();
				return wizard.getResult();
			}
		}
		return FunctorTools.perform(factory, args);
	}

	/**
	 * {@link #processProcessor(IFactory, IArgs)} for the factory of the id.
	 */
	public static Object processProcessorFactoryId(String factoryId, IArgs args) throws FunctorException {
		IFactory factory = Outlet.get().lookupFactory(factoryId);
		if (factory == null) {
			throw new FunctorExecutionException("no factory '" + factoryId + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return processProcessor(factory, args);
	}

	/**
	 * Run the wizard of the wizard factory <code>wizardFactoryId</code> (without a user: its
	 * target with the args given); the result.
	 */
	public static Object processWizardFactoryId(String wizardFactoryId, IArgs args) throws FunctorException {
		if (args == null) {
			args = Args.create();
		}
		IWizardFactory factory = lookupWizardFactory(wizardFactoryId);
		if (factory == null) {
			throw new FunctorExecutionException("no wizard factory '" + wizardFactoryId + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (isSilent(args)) {
			IFactory target = factory.getTargetFactory();
			if (target == null) {
				throw new FunctorExecutionException("wizard '" + wizardFactoryId + "' needs a user"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return FunctorTools.perform(target, args);
		}
		IWizard wizard;
		try {
			wizard = (IWizard) factory.createInstance(args);
		} catch (ObjectCreationException e) {
			throw new FunctorExecutionException(e);
		}
		wizard.start();
		return wizard.getResult();
	}

	private WizardTools() {
		super();
	}

}
