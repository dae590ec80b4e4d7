package com.rentatix.security.common;

import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.tools.jface.ExtendedWizardDialog;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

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
	 * The page body in a scrolled area: subclasses building their body here get scroll bars when
	 * the page is too small; <code>null</code> gives the plain body.
	 */
	@Override
	protected Control createControlBody(Composite parent) {
		// The scrolled area is created first because the subclass body must be built with it as
		// parent.
		final ScrolledComposite scrolled = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		final Control content = createControlBodyScrolled(scrolled);
		if (content == null) {
			// The unused scrolled area is disposed so that it does not stay as an empty child
			// beside the plain body.
			scrolled.dispose();
			return super.createControlBody(parent);
		}
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		scrolled.setContent(content);
		// On each resize the minimum size is computed at the client width, so content that wraps
		// fills the width and a scroll bar appears only when it no longer fits.
		scrolled.addListener(SWT.Resize, e -> scrolled.setMinSize(content.computeSize(scrolled.getClientArea().width,
				SWT.DEFAULT)));
		return scrolled;
	}

	/**
	 * The body of the page inside the scrolled area: by default an empty grid, the parent of what
	 * subclasses add.
	 */
	protected Control createControlBodyScrolled(Composite parent) {
		return createGridLayoutComposite(parent, 1, false);
	}

	@Override
	protected void doNextPressed() {
		ExtendedWizardDialog container = getContainer();
		// Only an ExtendedWizardDialog can press "Next"; in any other container nothing happens.
		if (container != null) {
			container.doNextPressed();
		}
	}

	/**
	 * The wizard dialog showing the page, <code>null</code> before the page is shown or in
	 * another container.
	 */
	@Override
	protected ExtendedWizardDialog getContainer() {
		IWizardContainer container = super.getContainer();
		// Null both before the page is shown and when the container is not an
		// ExtendedWizardDialog.
		return container instanceof ExtendedWizardDialog ? (ExtendedWizardDialog) container : null;
	}

	/**
	 * Tell the page that its wizard is cancelled (see {@link #performCancel()}).
	 */
	public final boolean notifyCancel() {
		return performCancel();
	}

	/**
	 * Tell the page that its wizard finishes (see {@link #performFinish()}).
	 */
	public final boolean notifyFinish() {
		return performFinish();
	}

	/**
	 * The wizard is cancelled; the page releases what it holds. <code>false</code> keeps the
	 * wizard open.
	 */
	protected boolean performCancel() {
		return true;
	}

	/**
	 * The wizard finishes; the page releases what it holds. <code>false</code> keeps the wizard
	 * open.
	 */
	protected boolean performFinish() {
		return true;
	}

	/**
	 * <code>true</code> if the page is not to be shown in the current state of the wizard.
	 */
	public boolean isHidden() {
		return false;
	}

	/**
	 * <code>true</code> if the page is passed over: it may be skipped and is marked skipped.
	 * Subclasses narrow this (e.g. to skip only once a choice exists).
	 */
	public boolean isSkipPage() {
		// This calls super.isSkipped() rather than isSkipped(), which would recurse back through
		// isSkipPage().
		return super.isSkipped();
	}

	@Override
	public boolean isSkipped() {
		// A hidden page is always skipped, whatever isSkipPage() answers.
		return isHidden() || isSkipPage();
	}

	/**
	 * The user pressed "Next" on this page; <code>false</code> stays on the page.
	 */
	protected boolean nextPressed() {
		return pageCommit();
	}

	@Override
	public boolean performCommit() {
		// Committing goes through nextPressed(), so an override of nextPressed() also changes the
		// commit. An override must not call performCommit(), or the two recurse.
		return nextPressed();
	}
}
