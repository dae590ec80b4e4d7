package de.obvara.tools.jface;

import java.util.List;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * One part of an {@link ExtendedWizard}: a single page or a nested wizard. The wizard asks its
 * elements in order for pages, navigation, completion and the summary.
 */
public abstract class ChildElement implements ISummaryProvider {

	/**
	 * The wizard this element belongs to.
	 */
	private final IWizard parent;

	protected ChildElement(IWizard parent) {
		this.parent = parent;
	}

	/**
	 * If any element answers false, the whole ExtendedWizard cannot finish.
	 */
	public abstract boolean canFinish();

	/**
	 * Adds the pages of this element to the list.
	 */
	public abstract void collectPages(List pages);

	/**
	 * Builds the controls of this element's pages inside the wizard's page container.
	 */
	public abstract void createControl(Composite parent);

	public abstract void dispose();

	public abstract IWizardPage getFirstPage();

	public abstract IWizardPage getLastPage();

	/**
	 * The page after the given one; when this element has no more pages, the first page of
	 * the following element (null for none).
	 */
	public abstract IWizardPage getNextPage(IWizardPage page, ChildElement childElement);

	public abstract IWizardPage getPage(String name);

	public abstract int getPageCount();

	public IWizard getParent() {
		return parent;
	}

	/**
	 * The page before the given one; when this element has no earlier pages, the last page of
	 * the preceding element (null for none).
	 */
	public abstract IWizardPage getPreviousPage(IWizardPage page, ChildElement childElement);

	public abstract boolean hasSkippedPages();

	/**
	 * True when the page is this element itself.
	 */
	public abstract boolean isPage(IWizardPage page);

	/**
	 * True when the wizard is this element itself.
	 */
	public abstract boolean isWizard(IWizard wizard);

	/**
	 * ExtendedWizard calls this on every element, even after one refuses, and combines the
	 * results.
	 */
	public abstract boolean performCancel();

	/**
	 * False stops the wizard's finish before later elements run.
	 */
	public abstract boolean performFinish();

	public abstract void setContainer(IWizardContainer container);

	public abstract void start();

	public abstract void stop();
}
