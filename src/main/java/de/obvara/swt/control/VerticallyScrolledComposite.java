package de.obvara.swt.control;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A composite scrolling its content vertically only: the content is as wide as the view and as
 * high as it needs for that width. Call {@link #resizeContent()} after the content changed.
 */
public class VerticallyScrolledComposite extends ScrolledComposite {

	public VerticallyScrolledComposite(Composite parent, int style) {
		super(parent, style | SWT.V_SCROLL);
		setExpandHorizontal(true);
		setExpandVertical(true);
		// Re-fit on every resize, since the wrapped content's height depends on the width.
		addListener(SWT.Resize, e -> resizeContent());
	}

	/**
	 * Fit the content to the width of the view.
	 */
	public void resizeContent() {
		Control content = getContent();
		if (content == null || content.isDisposed()) {
			return;
		}
		Rectangle area = getClientArea();
		// The width is fixed to the view and only the height is computed, which keeps the content
		// from scrolling sideways.
		Point size = content.computeSize(area.width, SWT.DEFAULT);
		// A minimum width of 0 means no horizontal bar; the minimum height is what the content
		// needs.
		setMinSize(0, size.y);
		// The content at least fills the view. In a 400 x 300 view, content needing 120 is sized
		// 400 x 300, and content needing 800 is sized 400 x 800 and scrolls.
		content.setSize(area.width, Math.max(size.y, area.height));
	}

	@Override
	public void setContent(Control content) {
		super.setContent(content);
		resizeContent();
	}
}
