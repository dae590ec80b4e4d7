/*
 * Builds a wizard's page sequence from an ordered list of child elements: addPage wraps each page
 * in a PageElement and addWizard wraps a nested wizard in a WizardElement. Navigation finds the
 * element that holds the current page and lets it answer, passing the neighbouring element. When
 * the element has no answer, the parent wizard is asked, and skipped ExtendedWizardPage results
 * are passed over by asking again. Summaries and the exception and warning flags join this
 * wizard's own state with each element's, in element order.
 */
package de.obvara.tools.jface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;

/**
 * A wizard made of elements: its own pages and nested wizards ({@link WizardElement}), walked
 * in order; skipped pages are passed over. It collects the exception and warnings of the run
 * for its summary ({@link ISummaryProvider}); a nested wizard knows its parent.
 */
public abstract class ExtendedWizard extends Wizard implements ISummaryProvider {

	/** Parents asked for navigation in this thread, to stop the way back from the child. */
	private static final ThreadLocal<Set<IWizard>> asking = ThreadLocal.withInitial(HashSet::new);

	/**
	 * The order of this list is the page order for navigation, page lists and summaries; it holds
	 * page and wizard elements mixed.
	 */
	private final List<ChildElement> elements = new ArrayList<>();

	/**
	 * Set by the parent's addWizard; askParent uses it when no element of this wizard has an
	 * answer.
	 */
	private IWizard parentWizard;

	/**
	 * Only this wizard's own failure; getExceptionSummary and hasExceptions add those of the
	 * elements.
	 */
	private Throwable exception;

	private final List<String> warnings = new ArrayList<>();

	@Override
	public void addPage(IWizardPage page) {
		// Wizard.addPage sets this wizard on the page and keeps it in the base list, which
		// Wizard.dispose later disposes.
		super.addPage(page);
		elements.add(new PageElement(this, page));
	}

	public void addWarning(String warning) {
		warnings.add(warning);
	}

	/**
	 * Adds a nested wizard whose pages follow the elements added so far.
	 */
	public void addWizard(IWizard wizard) {
		// Only an ExtendedWizard learns its parent, so only such a child can fall back to this
		// wizard when navigating.
		if (wizard instanceof ExtendedWizard) {
			((ExtendedWizard) wizard).setParentWizard(this);
		}
		elements.add(new WizardElement(this, wizard));
		// A wizard added after setContainer gets the container here; one added before gets it when
		// setContainer walks the elements.
		if (getContainer() != null) {
			wizard.setContainer(getContainer());
		}
	}

	@Override
	public boolean canFinish() {
		// False as soon as one element refuses; a wizard with no elements can finish.
		for (ChildElement element : elements) {
			if (!element.canFinish()) {
				return false;
			}
		}
		return true;
	}

	public void clearException() {
		exception = null;
	}

	public void clearWarnings() {
		warnings.clear();
	}

	@Override
	public void createPageControls(Composite pageContainer) {
		for (ChildElement element : elements) {
			// Controls are built through the elements, so the pages of nested wizards are built
			// along with this wizard's own.
			element.createControl(pageContainer);
		}
	}

	@Override
	public void dispose() {
		for (ChildElement element : elements) {
			// Page elements are skipped because super.dispose already disposes pages added through
			// addPage; disposing them here as well would dispose them twice.
			if (!(element instanceof PageElement)) {
				element.dispose();
			}
		}
		super.dispose();
	}

	/**
	 * Linear search by identity over each element's pages; for elements [page A, wizard with B and
	 * C, page D], page C gives 1, and an unknown page gives -1.
	 */
	protected int elementIndexOf(IWizardPage page) {
		List<IWizardPage> pages = new ArrayList<>();
		for (int i = 0; i < elements.size(); i++) {
			pages.clear();
			elements.get(i).collectPages(pages);
			for (IWizardPage each : pages) {
				if (each == page) {
					return i;
				}
			}
		}
		return -1;
	}

	public List<ChildElement> getElements() {
		return elements;
	}

	public Throwable getException() {
		return exception;
	}

	@Override
	public String getExceptionSummary() {
		StringBuilder sb = new StringBuilder();
		if (exception != null) {
			// A null localized message falls back to toString, which still names the exception
			// class.
			sb.append(exception.getLocalizedMessage() == null ? exception.toString()
					: exception.getLocalizedMessage());
		}
		for (ChildElement element : elements) {
			append(sb, element.getExceptionSummary());
		}
		return sb.toString();
	}

	/**
	 * Adds a newline only between non-empty parts, so "", "x", null, "y" give "x\ny" with no blank
	 * lines.
	 */
	private static void append(StringBuilder sb, String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		if (sb.length() > 0) {
			sb.append('\n');
		}
		sb.append(text);
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		IWizardPage next = basicGetNextPage(page);
		// Repeats while the result is a skipped ExtendedWizardPage; it ends at null or at a page
		// that is not skipped.
		while (next instanceof ExtendedWizardPage && ((ExtendedWizardPage) next).isSkipped()) {
			next = basicGetNextPage(next);
		}
		return next;
	}

	protected IWizardPage basicGetNextPage(IWizardPage page) {
		int index = elementIndexOf(page);
		IWizardPage next = null;
		if (index >= 0) {
			// Null for the last element, so that element answers null after its last page.
			ChildElement following = index + 1 < elements.size() ? elements.get(index + 1) : null;
			next = elements.get(index).getNextPage(page, following);
		}
		if (next == null) {
			// Reached when the page is not in this wizard or is its last page; the parent then
			// continues after it.
			next = askParent(page, true);
		}
		return next;
	}

	private IWizardPage askParent(IWizardPage page, boolean forward) {
		// Answers null for a top-level wizard, or while this parent is already being asked in this
		// thread, which ends the chain when the parent asks back into the child.
		if (parentWizard == null || asking.get().contains(parentWizard)) {
			return null;
		}
		asking.get().add(parentWizard);
		try {
			return forward ? parentWizard.getNextPage(page) : parentWizard.getPreviousPage(page);
		} finally {
			// The finally block unmarks the parent even after an exception, so later calls in this
			// thread can still ask it.
			asking.get().remove(parentWizard);
		}
	}

	@Override
	public IWizardPage getPage(String name) {
		// The first element in order with a page of that name wins.
		for (ChildElement element : elements) {
			IWizardPage page = element.getPage(name);
			if (page != null) {
				return page;
			}
		}
		return null;
	}

	@Override
	public int getPageCount() {
		int count = 0;
		for (ChildElement element : elements) {
			count += element.getPageCount();
		}
		return count;
	}

	@Override
	public IWizardPage[] getPages() {
		List<IWizardPage> pages = new ArrayList<>();
		for (ChildElement element : elements) {
			element.collectPages(pages);
		}
		return pages.toArray(new IWizardPage[pages.size()]);
	}

	/**
	 * The wizard this one is nested in, null for a top level wizard.
	 */
	public IWizard getParentWizard() {
		return parentWizard;
	}

	@Override
	public IWizardPage getPreviousPage(IWizardPage page) {
		IWizardPage previous = basicGetPreviousPage(page);
		while (previous instanceof ExtendedWizardPage
				&& ((ExtendedWizardPage) previous).isSkipped()) {
			previous = basicGetPreviousPage(previous);
		}
		return previous;
	}

	protected IWizardPage basicGetPreviousPage(IWizardPage page) {
		int index = elementIndexOf(page);
		IWizardPage previous = null;
		if (index >= 0) {
			// Null for the first element, so that element answers null before its first page and
			// the parent is asked.
			ChildElement preceding = index > 0 ? elements.get(index - 1) : null;
			previous = elements.get(index).getPreviousPage(page, preceding);
		}
		if (previous == null) {
			previous = askParent(page, false);
		}
		return previous;
	}

	@Override
	public IWizardPage getStartingPage() {
		for (ChildElement element : elements) {
			IWizardPage page = element.getFirstPage();
			if (page != null) {
				// A skipped first page moves on through getNextPage, which may reach the parent
				// wizard or give null.
				if (page instanceof ExtendedWizardPage && ((ExtendedWizardPage) page).isSkipped()) {
					return getNextPage(page);
				}
				return page;
			}
		}
		return null;
	}

	@Override
	public String getSummary() {
		StringBuilder sb = new StringBuilder();
		for (ChildElement element : elements) {
			append(sb, element.getSummary());
		}
		return sb.toString();
	}

	@Override
	public String getWarningSummary() {
		StringBuilder sb = new StringBuilder();
		// This wizard's own warnings come before those of its elements.
		for (String warning : warnings) {
			append(sb, warning);
		}
		for (ChildElement element : elements) {
			append(sb, element.getWarningSummary());
		}
		return sb.toString();
	}

	@Override
	public boolean hasExceptions() {
		if (exception != null) {
			return true;
		}
		for (ChildElement element : elements) {
			if (element.hasExceptions()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasSkippedPages() {
		for (ChildElement element : elements) {
			if (element.hasSkippedPages()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasWarnings() {
		if (!warnings.isEmpty()) {
			return true;
		}
		for (ChildElement element : elements) {
			if (element.hasWarnings()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean performCancel() {
		boolean result = true;
		for (ChildElement element : elements) {
			// The non-short-circuit &= asks every element to cancel even after one refuses; the
			// result is false if any refused.
			result &= element.performCancel();
		}
		return result;
	}

	/**
	 * Finishes the nested wizards in order; stops at the first that refuses.
	 */
	@Override
	public boolean performFinish() {
		for (ChildElement element : elements) {
			if (!element.performFinish()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void setContainer(IWizardContainer wizardContainer) {
		// Super first, then each element, so nested wizards use the same container as this one.
		super.setContainer(wizardContainer);
		for (ChildElement element : elements) {
			element.setContainer(wizardContainer);
		}
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}

	/**
	 * Null makes this a top-level wizard again, so navigation stops at its own first and last
	 * pages.
	 */
	public void setParentWizard(IWizard parentWizard) {
		this.parentWizard = parentWizard;
	}
}
