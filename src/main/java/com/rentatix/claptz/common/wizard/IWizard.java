package com.rentatix.claptz.common.wizard;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;

/**
 * A wizard collecting the args of a target (a processor factory) from the user: it is created
 * by its {@link IWizardFactory}, started ({@link #start()}, which shows it and runs the target
 * on finish) and then holds the target's result.
 */
public interface IWizard {

	/**
	 * The args the wizard edits (and the target is run with).
	 */
	public IArgs getArgs();

	/**
	 * The factory that created the wizard.
	 */
	@SuppressWarnings("rawtypes")
	public IWizardFactory getFactory();

	/**
	 * The result of the target run on finish, <code>null</code> before.
	 */
	public Object getResult();

	/**
	 * Show the wizard and, on finish, run the target; a cancel by the user ends in a
	 * <code>FunctorCancelledException</code>.
	 */
	public void start() throws FunctorException;

}
