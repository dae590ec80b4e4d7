package com.rentatix.claptz.stage.swt;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.viewer.model.EnumZoom;
import de.obvara.viewer.ui.IZoomSelector;
import de.obvara.viewer.ui.SelectEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * The zoom box of the stage window's tool bar: a combo of the fit modes and scales (percent)
 * sending "zoom" and "scale" select events; bound to the viewer by a
 * <code>ZoomSelectorHookup</code>.
 */
public class StageZoomSelector implements IZoomSelector {

	/**
	 * The fit modes are added to the combo first, and select checks the text against their labels
	 * before trying to read it as a percentage.
	 */
	private static final EnumZoom[] MODES = { EnumZoom.FitPage, EnumZoom.FitPageHorizontal, EnumZoom.FitPageVertical };

	private static final int[] PERCENTS = { 50, 75, 100, 125, 150, 200, 400 };

	private final Combo combo;

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	public StageZoomSelector(Composite parent) {
		combo = new Combo(parent, SWT.DROP_DOWN);
		for (EnumZoom mode : MODES) {
			combo.add(mode.getLabel());
		}
		for (int percent : PERCENTS) {
			combo.add(percent + "%"); //$NON-NLS-1$
		}
		// Selection fires when a list entry is picked, and DefaultSelection fires on Enter in the
		// text field. Both go through select, so a typed value such as "110%" also works.
		combo.addListener(SWT.Selection, e -> select(combo.getText()));
		combo.addListener(SWT.DefaultSelection, e -> select(combo.getText()));
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? super T> type, INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	public Combo getCombo() {
		return combo;
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Send the zoom mode or scale the text names; other text is ignored.
	 */
	protected void select(String text) {
		for (EnumZoom mode : MODES) {
			if (mode.getLabel().equals(text)) {
				dispatcher.triggerEvent(new SelectEvent<EnumZoom>(this, "zoom", mode)); //$NON-NLS-1$
				return;
			}
		}
		try {
			// For example, "125%" or "125" gives 125, which is sent as the scale 1.25. Zero,
			// negative or unparsable text sends no event.
			double percent = Double.parseDouble(text.replace("%", "").trim()); //$NON-NLS-1$ //$NON-NLS-2$
			if (percent > 0) {
				dispatcher.triggerEvent(new SelectEvent<Double>(this, "scale", Double.valueOf(percent / 100))); //$NON-NLS-1$
			}
		} catch (NumberFormatException e) {
			// not a scale
		}
	}

	@Override
	public void setScale(Double scale) {
		if (scale == null || combo.isDisposed()) {
			return;
		}
		// The combo is checked for disposal again inside the runnable because it may be disposed
		// before an asyncExec runs.
		Runnable show = () -> {
			if (!combo.isDisposed()) {
				// For example, a scale of 1.254 is shown as "125%".
				combo.setText(Math.round(scale.doubleValue() * 100) + "%"); //$NON-NLS-1$
			}
		};
		// SWT widgets may only be touched on the display thread, so calls from other threads are
		// posted with asyncExec.
		if (combo.getDisplay().getThread() == Thread.currentThread()) {
			show.run();
		} else {
			combo.getDisplay().asyncExec(show);
		}
	}
}
