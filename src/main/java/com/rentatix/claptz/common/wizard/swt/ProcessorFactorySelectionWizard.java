package com.rentatix.claptz.common.wizard.swt;

/**
 * TODO
 */
public abstract class ProcessorFactorySelectionWizard extends CommonWizard {

}
