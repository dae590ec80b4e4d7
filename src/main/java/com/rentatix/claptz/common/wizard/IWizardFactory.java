package com.rentatix.claptz.common.wizard;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;

/**
 * Creates wizards for a target factory (the processor whose args the wizard collects).
 * 
 * @param <T>
 *            the type of the wizards
 */
@SuppressWarnings("rawtypes")
public interface IWizardFactory<T extends IWizard> extends IFactory<T> {

	/**
	 * The factory run with the args the wizard collected, <code>null</code> if none.
	 */
	public IFactory getTargetFactory();

	/**
	 * Remember the args of a finished wizard as the defaults of the next one.
	 */
	public void saveArgs(IArgs args);

}
