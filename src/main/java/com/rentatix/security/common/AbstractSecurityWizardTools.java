package com.rentatix.security.common;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * Helpers for wizards holding {@link AbstractSecurityWizardPage}s.
 */
public class AbstractSecurityWizardTools {

	/**
	 * Tell the security pages of <code>wizard</code> that it is cancelled; <code>false</code> if
	 * one of them keeps it open.
	 */
	public static boolean notifyCancel(IWizard wizard) {
		boolean ok = true;
		for (IWizardPage page : wizard.getPages()) {
			if (page instanceof AbstractSecurityWizardPage) {
				// Uses &= rather than &&, so every page is told even after one has answered false.
				ok &= ((AbstractSecurityWizardPage<?>) page).notifyCancel();
			}
		}
		return ok;
	}

	/**
	 * Tell the security pages of <code>wizard</code> that it finishes; <code>false</code> if one of
	 * them keeps it open.
	 */
	public static boolean notifyFinish(IWizard wizard) {
		boolean ok = true;
		for (IWizardPage page : wizard.getPages()) {
			if (page instanceof AbstractSecurityWizardPage) {
				// As with cancel, every page is told; one false does not stop the loop.
				ok &= ((AbstractSecurityWizardPage<?>) page).notifyFinish();
			}
		}
		return ok;
	}

	private AbstractSecurityWizardTools() {
	}
}
