// Stand-in for the Eclipse Nebula PGroup strategy (org.eclipse.nebula.widgets.pgroup.FormGroupStrategy).
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Draws a group header in forms style: toggle and bold-less title, with a separator line below.
 */
public class FormGroupStrategy {

	private static final int MARGIN = 3;

	private static final int GAP = 4;

	int getHeaderHeight(PGroup group) {
		return computeHeaderSize(group).y;
	}

	Point computeHeaderSize(PGroup group) {
		GC gc = new GC(group);
		try {
			Point extent = gc.textExtent(group.getText().isEmpty() ? " " : group.getText());
			int toggle = toggleSize(group, extent.y);
			int width = 2 * MARGIN + extent.x + (toggle > 0 ? toggle + GAP : 0);
			return new Point(width, 2 * MARGIN + Math.max(extent.y, toggle) + 1);
		} finally {
			gc.dispose();
		}
	}

	private int toggleSize(PGroup group, int textHeight) {
		if (group.getToggleRenderer() == null || group.getTogglePosition() == SWT.NONE) {
			return 0;
		}
		return group.getToggleRenderer().getSize(textHeight);
	}

	/**
	 * Unlike the Nebula strategy, this stub draws no header image. Only the toggle, the title and
	 * the separator line are painted.
	 */
	void paint(GC gc, PGroup group) {
		Rectangle bounds = group.getBounds();
		Point header = computeHeaderSize(group);
		Point extent = gc.textExtent(group.getText().isEmpty() ? " " : group.getText());
		int toggle = toggleSize(group, extent.y);
		int textX = MARGIN;
		if (toggle > 0) {
			int toggleY = (header.y - toggle) / 2;
			if (group.getTogglePosition() == SWT.RIGHT) {
				group.getToggleRenderer().paint(gc, bounds.width - MARGIN - toggle, toggleY, toggle,
						group.getExpanded());
			} else {
				group.getToggleRenderer().paint(gc, MARGIN, toggleY, toggle, group.getExpanded());
				textX += toggle + GAP;
			}
		}
		gc.setForeground(group.getDisplay().getSystemColor(SWT.COLOR_TITLE_FOREGROUND));
		gc.drawText(group.getText(), textX, (header.y - extent.y) / 2, true);
		gc.setForeground(group.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.drawLine(0, header.y - 1, bounds.width, header.y - 1);
	}
}
