package com.rentatix.claptz.common.document.wizard;

/**
 * TODO
 */
public abstract class CommonDocumentWizardFactory extends com.rentatix.claptz.common.wizard.CommonWizardFactory {

}
