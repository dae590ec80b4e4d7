package de.obvara.swt.paint;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;

/**
 * A repaint of (part of) a control, run by a {@link Repainter} in its background thread: the
 * paint event's area, the size of the image to paint and the items (e.g. pages) it shows. A task
 * replaced by a newer one is cancelled and stops early.
 * 
 * @param <P>
 *            the type of the items painted
 */
public class RepaintTask<P> implements Runnable {

	/**
	 * Set by the scheduling thread and read by the painting thread, hence volatile.
	 */
	private volatile boolean cancelled;

	private volatile boolean done;

	private final Rectangle area;

	private final int height;

	private final List<P> items = new ArrayList<>();

	private final Repainter repainter;

	private final int width;

	public RepaintTask(Repainter repainter, Event event, int width, int height) {
		this.repainter = repainter;
		// With no paint event, the whole image area is repainted.
		this.area = event == null ? new Rectangle(0, 0, width, height)
				: new Rectangle(event.x, event.y, event.width, event.height);
		this.width = width;
		this.height = height;
	}

	public synchronized void addItem(P item) {
		items.add(item);
	}

	public void cancel() {
		cancelled = true;
	}

	/**
	 * The area of the control to repaint.
	 */
	public Rectangle getArea() {
		// Returns a copy, so callers cannot change the task's area.
		return new Rectangle(area.x, area.y, area.width, area.height);
	}

	public int getHeight() {
		return height;
	}

	public synchronized List<P> getItems() {
		return new ArrayList<>(items);
	}

	public Repainter getRepainter() {
		return repainter;
	}

	public int getWidth() {
		return width;
	}

	public boolean isCancelled() {
		// An interrupt counts too, because the Repainter cancels the task's future with
		// interruption.
		return cancelled || Thread.currentThread().isInterrupted();
	}

	public boolean isDone() {
		return done;
	}

	@Override
	public void run() {
		try {
			if (!isCancelled()) {
				repainter.paint(this);
			}
		} finally {
			// Set even when the task was skipped or the painter threw.
			done = true;
		}
	}
}
