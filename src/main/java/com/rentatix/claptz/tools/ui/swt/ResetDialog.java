package com.rentatix.claptz.tools.ui.swt;

/**
 * TODO
 */
public abstract class ResetDialog extends org.eclipse.jface.dialogs.Dialog {

}
