package com.rentatix.instrument.attachments;

/**
 * The view state of an attachments editor kept per document (the expanded tree elements).
 */
public class AttachmentsState {

	private Object[] expandedElements = new Object[0];

	public AttachmentsState() {
		super();
	}

	public Object[] getExpandedElements() {
		// Only the array is copied, in and out; its elements are shared, and null is stored as
		// empty.
		return expandedElements.clone();
	}

	public void setExpandedElements(Object[] expandedElements) {
		this.expandedElements = expandedElements == null ? new Object[0] : expandedElements.clone();
	}
}
