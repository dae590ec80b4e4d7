/*
 * Keeps a page selector and a paged viewer in step in both directions. The selector counts pages
 * from 1 and the viewer counts from 0, so each direction shifts the index by one. Selections go to
 * whichever viewer the base class currently holds. Changes to the viewer's currentPageIndex flow
 * back to the selector while that viewer is hooked.
 */
package de.obvara.viewer.ui;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.wrapper.AttributeChangeListener;
import de.obvara.viewer.model.IPagedViewer;

/**
 * This class manages the binding of the selector and viewer. Selection events
 * are forwarded to the viewer, viewer updates are reflected in the selector.
 */
public class PageSelectorHookup extends CommonSelectorHookup<IPagedViewer<?, ?, ?, ?>> {
	private class SelectorPageIndexListener extends SelectListener<Integer> {
		private SelectorPageIndexListener() {
			super("currentPageIndex");
		}

		@Override
		public void handleSelect(SelectEvent<Integer> event) {
			IPagedViewer viewer = getViewer();
			if (viewer == null) {
				return;
			}
			// A selector value of 3 selects viewer page 2. With no viewer present, the selection
			// is dropped.
			viewer.selectPage(event.getValue().intValue() - 1);
		}
	}

	private class ViewerPageIndexListener extends AttributeChangeListener {
		private ViewerPageIndexListener() {
			super("currentPageIndex");
		}

		@Override
		public void handleAttributeChange(AttributeChangedEvent event) {
			// A viewer index of 0 is shown as page 1.
			pageSelector.setPageIndex(((Integer) event.getNewValue()).intValue() + 1);
		}
	}

	private ViewerPageIndexListener currentPageIndexListener;

	private IPageSelector pageSelector;

	public PageSelectorHookup(IPageSelector pageSelector) {
		super();
		this.pageSelector = pageSelector;
		// A single listener instance is kept so that unhookViewer removes the same object that
		// hookViewer added.
		this.currentPageIndexListener = new ViewerPageIndexListener();
		pageSelector.addNotificationListener(SelectEvent.ID,
				new SelectorPageIndexListener());
	}

	@Override
	protected void hookViewer(IPagedViewer<?, ?, ?, ?> viewer) {
		// The selector is first filled from the viewer's present state, because the listener only
		// reports later changes.
		pageSelector.setPageCount(viewer.getPageCount());
		pageSelector.setPageIndex(viewer.getCurrentPageIndex() + 1);
		viewer.addNotificationListener(AttributeChangedEvent.ID,
				currentPageIndexListener);
	}

	@Override
	protected void unhookViewer(IPagedViewer<?, ?, ?, ?> viewer) {
		viewer.removeNotificationListener(AttributeChangedEvent.ID,
				currentPageIndexListener);
	}

}
