package com.rentatix.claptz.common.wizard;

/**
 * TODO
 */
public interface IWizardFactory<T extends IWizard> {

}
