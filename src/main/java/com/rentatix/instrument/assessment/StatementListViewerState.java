package com.rentatix.instrument.assessment;

/**
 * Per-document view state of StatementListViewer, holding the expanded tree elements; null means
 * nothing has been saved yet.
 */
public class StatementListViewerState {

	private Object[] expandedElements;

	public StatementListViewerState() {
		super();
	}

	/**
	 * @return Returns the expandedElements.
	 */
	public Object[] getExpandedElements() {
		return expandedElements;
	}

	/**
	 * @param expandedElements
	 *            The expandedElements to set.
	 */
	public void setExpandedElements(Object[] expandedElements) {
		this.expandedElements = expandedElements;
	}

}
