package com.rentatix.claptz.common.wizard;

/**
 * TODO
 */
public abstract class CommonWizardFactory<T extends IWizard> extends de.obvara.tools.factory.CommonFactory<IWizard> implements IWizardFactory<T> {

}
