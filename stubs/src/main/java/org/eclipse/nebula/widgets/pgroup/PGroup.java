// Stand-in for the Eclipse Nebula PGroup widget (org.eclipse.nebula.widgets.pgroup.PGroup), as a plain SWT composite.
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 * A group with a header line (toggle and title) whose content can be collapsed. The content is
 * laid out by the group's own layout in the area below the header; a click on the header toggles
 * it.
 */
public class PGroup extends Composite {

	private String text = "";

	private boolean expanded = true;

	private int togglePosition = SWT.LEFT;

	/**
	 * Defaults to FormGroupStrategy, while Nebula's PGroup starts with a RectangleGroupStrategy.
	 */
	private FormGroupStrategy strategy = new FormGroupStrategy();

	/**
	 * Null until set, so no toggle is drawn or sized; Nebula's PGroup starts with a chevrons
	 * renderer.
	 */
	private TwisteToggleRenderer toggleRenderer;

	public PGroup(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, this::onPaint);
		addListener(SWT.MouseUp, this::onMouseUp);
	}

	private void onPaint(Event e) {
		strategy.paint(e.gc, this);
	}

	private void onMouseUp(Event e) {
		if (e.button == 1 && e.y >= 0 && e.y < getHeaderHeight()) {
			setExpanded(!expanded);
		}
	}

	int getHeaderHeight() {
		return strategy.getHeaderHeight(this);
	}

	@Override
	public Rectangle getClientArea() {
		Rectangle area = super.getClientArea();
		int header = getHeaderHeight();
		area.y += header;
		area.height = expanded ? Math.max(0, area.height - header) : 0;
		return area;
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point header = strategy.computeHeaderSize(this);
		if (!expanded) {
			return new Point(wHint == SWT.DEFAULT ? header.x : wHint, header.y);
		}
		int contentHint = hHint == SWT.DEFAULT ? SWT.DEFAULT : Math.max(0, hHint - header.y);
		Point size = super.computeSize(wHint, contentHint, changed);
		return new Point(Math.max(size.x, wHint == SWT.DEFAULT ? header.x : 0), size.y + header.y);
	}

	public String getText() {
		checkWidget();
		return text;
	}

	public void setText(String text) {
		checkWidget();
		this.text = text == null ? "" : text;
		redraw();
	}

	public boolean getExpanded() {
		checkWidget();
		return expanded;
	}

	/**
	 * Shows or hides the content and lays the parent out again.
	 */
	public void setExpanded(boolean expanded) {
		checkWidget();
		if (this.expanded == expanded) {
			return;
		}
		this.expanded = expanded;
		for (Control child : getChildren()) {
			child.setVisible(expanded);
		}
		Event event = new Event();
		notifyListeners(expanded ? SWT.Expand : SWT.Collapse, event);
		getParent().layout(true, true);
		redraw();
	}

	public int getTogglePosition() {
		return togglePosition;
	}

	/**
	 * @param togglePosition
	 *            SWT.LEFT, SWT.RIGHT or SWT.NONE (no toggle)
	 */
	public void setTogglePosition(int togglePosition) {
		checkWidget();
		this.togglePosition = togglePosition;
		redraw();
	}

	public FormGroupStrategy getStrategy() {
		return strategy;
	}

	public void setStrategy(FormGroupStrategy strategy) {
		checkWidget();
		this.strategy = strategy == null ? new FormGroupStrategy() : strategy;
		layout(true);
		redraw();
	}

	public TwisteToggleRenderer getToggleRenderer() {
		return toggleRenderer;
	}

	public void setToggleRenderer(TwisteToggleRenderer toggleRenderer) {
		checkWidget();
		this.toggleRenderer = toggleRenderer;
		redraw();
	}
}
