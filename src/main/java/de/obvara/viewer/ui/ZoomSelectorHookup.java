/*
 * Binds a zoom selector to a paged viewer in both directions. Scale and zoom-mode selections go to
 * the viewer, and the viewer's scale changes go back to the selector. Both selector listeners
 * subscribe to the same select event type, and each one reacts only to its own attribute. An
 * ignore flag on the scale listener stops scale selections from reaching the viewer while a zoom
 * mode is applied or while the selector is being updated from the viewer. This keeps the two sides
 * from driving each other in a loop.
 */
package de.obvara.viewer.ui;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.wrapper.AttributeChangeListener;
import de.obvara.viewer.model.EnumZoom;
import de.obvara.viewer.model.IPagedViewer;

/**
 * This class manages the binding of the selector and viewer. Selection events
 * are forwarded to the viewer, viewer updates are reflected in the selector.
 */
public class ZoomSelectorHookup extends CommonSelectorHookup<IPagedViewer<?, ?, ?, ?>> {
	private class SelectorScaleListener extends SelectListener<Double> {
		private boolean ignore;

		private SelectorScaleListener() {
			super("scale");
		}

		@Override
		public void handleSelect(SelectEvent<Double> event) {
			if (ignore) {
				return;
			}
			IPagedViewer viewer = getViewer();
			if (viewer == null) {
				return;
			}
			viewer.setScale(event.getValue().doubleValue());
		}

		public void setIgnore(boolean ignore) {
			this.ignore = ignore;
		}

	}

	private class SelectorZoomListener extends SelectListener<EnumZoom> {
		private SelectorZoomListener() {
			super("zoom");
		}

		@Override
		public void handleSelect(SelectEvent<EnumZoom> event) {
			IPagedViewer viewer = getViewer();
			if (viewer == null) {
				return;
			}
			// Applying a zoom mode can change the viewer's scale, so scale selections raised
			// during it are not sent back. The finally block clears the flag even if setZoom
			// throws.
			selectorScaleListener.setIgnore(true);
			try {
				viewer.setZoom(event.getValue());
			} finally {
				selectorScaleListener.setIgnore(false);
			}
		}

	}

	private class ViewerScaleListener extends AttributeChangeListener {
		private ViewerScaleListener() {
			super("scale");
		}

		@Override
		public void handleAttributeChange(AttributeChangedEvent event) {
			// Updating the selector from the viewer must not echo that scale back into the viewer.
			selectorScaleListener.setIgnore(true);
			try {
				zoomSelector.setScale((Double) event.getNewValue());
			} finally {
				selectorScaleListener.setIgnore(false);
			}
		}
	}

	private IZoomSelector zoomSelector;

	private SelectorScaleListener selectorScaleListener;

	private ViewerScaleListener viewerScaleListener;

	public ZoomSelectorHookup(IZoomSelector zoomSelector) {
		super();
		// Each listener is created once, so hookViewer and unhookViewer add and remove the same
		// instances.
		this.selectorScaleListener = new SelectorScaleListener();
		this.viewerScaleListener = new ViewerScaleListener();
		this.zoomSelector = zoomSelector;
		zoomSelector.addNotificationListener(SelectEvent.ID, selectorScaleListener);
		zoomSelector.addNotificationListener(SelectEvent.ID, new SelectorZoomListener());
	}

	@Override
	protected void hookViewer(IPagedViewer<?, ?, ?, ?> viewer) {
		zoomSelector.setScale(viewer.getScale());
		viewer.addNotificationListener(AttributeChangedEvent.ID, viewerScaleListener);
	}

	@Override
	protected void unhookViewer(IPagedViewer<?, ?, ?, ?> viewer) {
		viewer.removeNotificationListener(AttributeChangedEvent.ID, viewerScaleListener);
	}

}
