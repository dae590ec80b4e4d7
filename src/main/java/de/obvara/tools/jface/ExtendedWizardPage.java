package de.obvara.tools.jface;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A wizard page with a life cycle: {@link #pageVisible()} each time it is shown,
 * {@link #pageCommit()} when the user leaves it forward (through the
 * {@link ExtendedWizardDialog}), and a skipped state that lets navigation pass over it.
 */
public abstract class ExtendedWizardPage extends WizardPage {

	/**
	 * Set on the first show and never reset.
	 */
	private boolean visited = false;

	private boolean skipped = false;

	protected ExtendedWizardPage(String pageName) {
		super(pageName);
	}

	protected ExtendedWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/**
	 * Creates the scrolled page body with a grid of the given columns, sets the scrolled area
	 * as page control and returns the body to fill.
	 */
	protected Composite createControlScrolledPage(Composite parent, int columns) {
		final ScrolledComposite scrolled = new ScrolledComposite(parent, SWT.H_SCROLL
				| SWT.V_SCROLL);
		// Lets the body grow to fill the visible area when that is larger than its minimum size.
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		final Composite body = new Composite(scrolled, SWT.NONE);
		body.setLayout(new GridLayout(columns, false));
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		scrolled.setContent(body);
		// On each resize the body's height at the client width becomes the minimum size, so the
		// area scrolls vertically instead of horizontally.
		scrolled.addListener(SWT.Resize, e -> scrolled.setMinSize(body.computeSize(
				scrolled.getClientArea().width, SWT.DEFAULT)));
		setControl(scrolled);
		return body;
	}

	/**
	 * The wizard as {@link ExtendedWizard}, null when it is another wizard.
	 */
	public ExtendedWizard getExtendedWizard() {
		IWizard wizard = getWizard();
		return wizard instanceof ExtendedWizard ? (ExtendedWizard) wizard : null;
	}

	public boolean isSkipped() {
		return skipped;
	}

	/**
	 * True once the page was shown.
	 */
	public boolean isVisited() {
		return visited;
	}

	/**
	 * Takes over the input of the page when the user leaves it forward.
	 *
	 * @return false to stay on the page
	 */
	protected boolean pageCommit() {
		// Accepts by default. Override it to check and take over the input.
		return true;
	}

	/**
	 * Called each time the page is hidden.
	 */
	protected void pageInvisible() {
		//
	}

	/**
	 * Called each time the page is shown.
	 */
	protected void pageVisible() {
		//
	}

	/**
	 * Commits the page; used by the dialog.
	 */
	public boolean performCommit() {
		return pageCommit();
	}

	/**
	 * A skipped page stays in the wizard's page list. Only navigation passes over it.
	 */
	public void setSkipped(boolean skipped) {
		this.skipped = skipped;
	}

	@Override
	public void setVisible(boolean visible) {
		// super runs first, so the hooks see the new visibility.
		super.setVisible(visible);
		if (visible) {
			// Set before pageVisible, so the hook already sees true.
			visited = true;
			pageVisible();
		} else {
			pageInvisible();
		}
	}
}
