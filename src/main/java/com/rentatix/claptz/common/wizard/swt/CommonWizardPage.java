package com.rentatix.claptz.common.wizard.swt;

/**
 * TODO
 */
public abstract class CommonWizardPage<T extends CommonWizard> extends de.obvara.tools.jface.ExtendedWizardPage {

}
