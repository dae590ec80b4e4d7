/*
 * Wraps one wizard page as a ChildElement, so ExtendedWizard treats a single page like a nested
 * wizard holding just that page. Navigation answers only for its own page and hands over to the
 * neighbouring element's first or last page. Summaries are empty, and finish and cancel always
 * succeed.
 */
package de.obvara.tools.jface;

import java.util.List;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * The {@link ChildElement} of a single page of an {@link ExtendedWizard}.
 */
class PageElement extends ChildElement {

	/**
	 * Compared by identity in isPage and in navigation.
	 */
	private final IWizardPage page;

	PageElement(IWizard parent, IWizardPage page) {
		super(parent);
		this.page = page;
	}

	@Override
	public boolean canFinish() {
		// a page is asked once its controls exist (the pages built before it ask while building)
		return page.getControl() == null || page.isPageComplete();
	}

	@Override
	public void collectPages(List pages) {
		pages.add(page);
	}

	@Override
	public void createControl(Composite parent) {
		// A control that already exists is kept, so the page is built at most once through this
		// element.
		if (page.getControl() == null) {
			page.createControl(parent);
		}
	}

	@Override
	public void dispose() {
		// ExtendedWizard.dispose passes over page elements and leaves the page to Wizard.dispose.
		page.dispose();
	}

	@Override
	public String getExceptionSummary() {
		return "";
	}

	@Override
	public IWizardPage getFirstPage() {
		return page;
	}

	@Override
	public IWizardPage getLastPage() {
		return page;
	}

	@Override
	public IWizardPage getNextPage(IWizardPage current, ChildElement childElement) {
		// Null for another page or when this is the last element, so ExtendedWizard asks its
		// parent; in [A, B], the page after A is B's first page.
		if (current != page || childElement == null) {
			return null;
		}
		return childElement.getFirstPage();
	}

	@Override
	public IWizardPage getPage(String name) {
		// A null name never matches.
		return name != null && name.equals(page.getName()) ? page : null;
	}

	@Override
	public int getPageCount() {
		// A skipped page still counts as one.
		return 1;
	}

	@Override
	public IWizardPage getPreviousPage(IWizardPage current, ChildElement childElement) {
		// Null for another page or when this is the first element; otherwise the preceding
		// element's last page.
		if (current != page || childElement == null) {
			return null;
		}
		return childElement.getLastPage();
	}

	@Override
	public String getSummary() {
		return "";
	}

	@Override
	public String getWarningSummary() {
		return "";
	}

	@Override
	public boolean hasExceptions() {
		return false;
	}

	@Override
	public boolean hasSkippedPages() {
		// Only an ExtendedWizardPage can be skipped; any other page counts as not skipped.
		return page instanceof ExtendedWizardPage && ((ExtendedWizardPage) page).isSkipped();
	}

	@Override
	public boolean hasWarnings() {
		return false;
	}

	@Override
	public boolean isPage(IWizardPage wizardPage) {
		return page == wizardPage;
	}

	@Override
	public boolean isWizard(IWizard wizard) {
		return false;
	}

	@Override
	public boolean performCancel() {
		return true;
	}

	@Override
	public boolean performFinish() {
		return true;
	}

	@Override
	public void setContainer(IWizardContainer container) {
		// the page reaches the container through its wizard
	}

	@Override
	public void start() {
		//
	}

	@Override
	public void stop() {
		//
	}
}
