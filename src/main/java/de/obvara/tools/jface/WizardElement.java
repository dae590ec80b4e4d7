/*
 * Wraps a nested IWizard so it can act as one ChildElement inside a parent wizard, forwarding page
 * access, control creation, finish, cancel and disposal to that wizard. Navigation asks the nested
 * wizard first and, when it has no further page in a direction, moves to the first or last page of
 * the neighbouring ChildElement passed in. Summary, warning and exception queries return the
 * nested wizard's answers when it implements ISummaryProvider and neutral values ("" or false)
 * otherwise; start and stop are forwarded only to an IStartStop.
 */
package de.obvara.tools.jface;

import de.obvara.tools.component.IStartStop;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * <p>
 * The concrete implementation of a {@link ChildElement} using a nested
 * IWizard.
 * </p>
 * 
 */
public class WizardElement extends ChildElement {

	private final IWizard childWizard;

	public WizardElement(IWizard parent, IWizard childWizard) {
		super(parent);
		// A null child is rejected at once, so every later delegation can rely on childWizard
		// being set.
		if (childWizard == null) {
			throw new NullPointerException();
		}
		this.childWizard = childWizard;
	}

	@Override
	public boolean canFinish() {
		return childWizard.canFinish();
	}

	@Override
	public void collectPages(List pages) {
		// Appends the nested pages in the wizard's own order to the given list.
		pages.addAll(Arrays.asList(childWizard.getPages()));
	}

	protected boolean containsPage(IWizardPage page) {
		// Compares by identity, so only the exact page instances of the nested wizard match.
		IWizardPage[] pages = childWizard.getPages();
		for (int i = 0; i < pages.length; i++) {
			if (pages[i] == page) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void createControl(Composite parent) {
		childWizard.createPageControls(parent);
	}

	@Override
	public void dispose() {
		childWizard.dispose();
	}

	/**
	 * @return Returns the childWizard.
	 */
	public IWizard getChildWizard() {
		return childWizard;
	}

	@Override
	public String getExceptionSummary() {
		if (childWizard instanceof ISummaryProvider) {
			return ((ISummaryProvider) childWizard)
					.getExceptionSummary();
		}
		return ""; //$NON-NLS-1$
	}

	@Override
	public IWizardPage getFirstPage() {
		IWizardPage[] pages = childWizard.getPages();
		if (pages.length > 0) {
			return pages[0];
		}
		return null;
	}

	@Override
	public IWizardPage getLastPage() {
		IWizardPage[] pages = childWizard.getPages();
		if (pages.length > 0) {
			return pages[pages.length - 1];
		}
		return null;
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page,
			ChildElement childElement) {
		IWizardPage lastPage = childWizard.getNextPage(page);
		// At the nested wizard's last page, moves on to the next element's first page, or returns
		// null when there is no next element; a page the nested wizard does not own gets the
		// nested wizard's answer unchanged.
		if (lastPage == null && containsPage(page)) {
			if (childElement == null) {
				return null;
			}
			return childElement.getFirstPage();
		}
		return lastPage;
	}

	@Override
	public IWizardPage getPage(String name) {
		return childWizard.getPage(name);
	}

	@Override
	public int getPageCount() {
		return childWizard.getPageCount();
	}

	@Override
	public IWizardPage getPreviousPage(IWizardPage page,
			ChildElement childElement) {
		IWizardPage firstPage = childWizard.getPreviousPage(page);
		// Mirrors getNextPage: before the nested first page, steps back to the previous element's
		// last page, or null without one.
		if (firstPage == null && containsPage(page)) {
			if (childElement == null) {
				return null;
			}
			return childElement.getLastPage();
		}
		return firstPage;
	}

	@Override
	public String getSummary() {
		if (childWizard instanceof ISummaryProvider) {
			return ((ISummaryProvider) childWizard).getSummary();
		}
		return ""; //$NON-NLS-1$
	}

	@Override
	public String getWarningSummary() {
		if (childWizard instanceof ISummaryProvider) {
			return ((ISummaryProvider) childWizard)
					.getWarningSummary();
		}
		return ""; //$NON-NLS-1$
	}

	@Override
	public boolean hasExceptions() {
		if (childWizard instanceof ISummaryProvider) {
			return ((ISummaryProvider) childWizard).hasExceptions();
		}
		return false;
	}

	@Override
	public boolean hasSkippedPages() {
		// Only an ExtendedWizard can report skipped pages; any other wizard counts as having none.
		if (childWizard instanceof ExtendedWizard) {
			return ((ExtendedWizard) childWizard).hasSkippedPages();
		}
		return false;
	}

	@Override
	public boolean hasWarnings() {
		if (childWizard instanceof ISummaryProvider) {
			return ((ISummaryProvider) childWizard).hasWarnings();
		}
		return false;
	}

	@Override
	public boolean isPage(IWizardPage page) {
		// a wizard element is allways resolved to a wizard
		return false;
	}

	@Override
	public boolean isWizard(IWizard wizard) {
		// Matches by identity only.
		return childWizard == wizard;
	}

	@Override
	public boolean performCancel() {
		return childWizard.performCancel();
	}

	@Override
	public boolean performFinish() {
		return childWizard.performFinish();
	}

	@Override
	public void setContainer(IWizardContainer container) {
		childWizard.setContainer(container);
	}

	@Override
	public void start() {
		if (childWizard instanceof IStartStop) {
			((IStartStop) childWizard).start();
		}
	}

	@Override
	public void stop() {
		if (childWizard instanceof IStartStop) {
			((IStartStop) childWizard).stop();
		}
	}
}
