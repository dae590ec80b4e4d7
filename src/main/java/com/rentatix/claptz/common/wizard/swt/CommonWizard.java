package com.rentatix.claptz.common.wizard.swt;

/**
 * TODO
 */
public abstract class CommonWizard extends de.obvara.tools.jface.ExtendedWizard implements com.rentatix.claptz.common.wizard.IWizard {

}
