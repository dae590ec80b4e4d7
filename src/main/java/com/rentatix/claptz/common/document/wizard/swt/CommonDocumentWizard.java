package com.rentatix.claptz.common.document.wizard.swt;

/**
 * TODO
 */
public abstract class CommonDocumentWizard extends com.rentatix.claptz.common.wizard.swt.CommonWizard {

}
