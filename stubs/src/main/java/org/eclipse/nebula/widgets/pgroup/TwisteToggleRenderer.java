// Stand-in for the Eclipse Nebula PGroup toggle renderer (org.eclipse.nebula.widgets.pgroup.TwisteToggleRenderer).
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;

/**
 * Draws a twistie: a triangle pointing right when collapsed and down when expanded.
 */
public class TwisteToggleRenderer {

	int getSize(int textHeight) {
		return Math.max(8, textHeight * 2 / 3);
	}

	void paint(GC gc, int x, int y, int size, boolean expanded) {
		int[] points;
		if (expanded) {
			points = new int[] { x, y + size / 4, x + size, y + size / 4, x + size / 2, y + size * 3 / 4 };
		} else {
			points = new int[] { x + size / 4, y, x + size * 3 / 4, y + size / 2, x + size / 4, y + size };
		}
		gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
		gc.fillPolygon(points);
	}
}
