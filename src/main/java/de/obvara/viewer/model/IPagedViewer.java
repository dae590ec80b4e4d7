package de.obvara.viewer.model;

import de.obvara.app.activity.common.IComponent;
import de.obvara.processor.document.model.IViewer;
import de.obvara.viewer.common.CommonViewerPage;

/**
 * A viewer showing its document as pages, one of them the current page (indices from 0). It sends
 * AttributeChangedEvents for "currentPageIndex" and "scale".
 * 
 * @param <D>
 *            the document type
 * @param <DI>
 *            the implementation type of the document
 * @param <P>
 *            the viewer page type
 * @param <PI>
 *            the implementation type of the pages
 */
public interface IPagedViewer<D, DI, P extends CommonViewerPage<PI>, PI> extends IViewer<D, DI, IComponent>,
		ITransformationSupport {

	public void addPageListener(IPageListener listener);

	/**
	 * The page at getCurrentPageIndex().
	 */
	public P getCurrentPage();

	public int getCurrentPageIndex();

	public int getPageCount();

	public void removePageListener(IPageListener listener);

	public void selectFirstPage();

	public void selectLastPage();

	public void selectNextPage();

	/**
	 * The index counts from 0 to getPageCount() - 1. A change of the current page is reported as
	 * "currentPageIndex".
	 */
	public void selectPage(int index);

	public void selectPreviousPage();

}
