package com.rentatix.security.common;

import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Base of the pages of the security wizards (signers, devices, PDF signature placement): a page
 * may hide itself ({@link #isHidden()}, then it is skipped) and may act when the user presses
 * "Next" ({@link #nextPressed()}, by default committing the page).
 */
public abstract class AbstractSecurityWizardPage<T extends CommonWizard> extends CommonWizardPage<T> {

	protected AbstractSecurityWizardPage(String pageName) {
		super(pageName);
	}

	protected AbstractSecurityWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/**
	 * <code>true</code> if the page is not to be shown in the current state of the wizard.
	 */
	public boolean isHidden() {
		return false;
	}

	@Override
	public boolean isSkipped() {
		return isHidden() || super.isSkipped();
	}

	/**
	 * The user pressed "Next" on this page; <code>false</code> stays on the page.
	 */
	protected boolean nextPressed() {
		return pageCommit();
	}

	@Override
	public boolean performCommit() {
		return nextPressed();
	}
}
