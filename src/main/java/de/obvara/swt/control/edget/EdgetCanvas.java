package de.obvara.swt.control.edget;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import de.obvara.swt.control.gedit.GEditControl;

/**
 * A canvas showing a model (painted by the model painter) with edgets on top: paint events are
 * handed to the model painter and then to the edgets in the order they were added; mouse, key and
 * traverse events go to the edgets from the top (added last) down until one consumes them (a
 * consumed traversal keeps the focus on the canvas). Positions are mapped to model coordinates with
 * the canvas transformation (model to device).
 */
public class EdgetCanvas extends Canvas {

	private static final int[] EVENTS = { SWT.MouseDown, SWT.MouseUp, SWT.MouseMove, SWT.MouseDoubleClick,
			SWT.MouseEnter, SWT.MouseExit, SWT.KeyDown, SWT.KeyUp, SWT.Traverse, SWT.MenuDetect };

	private final List<IEdget> edgets = new ArrayList<>();

	private GEditControl editor;

	private Listener modelPainter;

	private AffineTransform transform = new AffineTransform();

	public EdgetCanvas(Composite parent, int style) {
		// DOUBLE_BUFFERED is always added, so the model and the edgets drawn over it appear
		// together in one frame.
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, this::onPaint);
		// One listener serves every type in EVENTS, so each of them goes through the same top-down
		// dispatch in onEvent.
		Listener dispatcher = this::onEvent;
		for (int type : EVENTS) {
			addListener(type, dispatcher);
		}
		// Only CommonEdget instances are disposed with the canvas; other IEdget implementations
		// get no call here.
		addListener(SWT.Dispose, e -> {
			for (IEdget edget : getEdgets()) {
				if (edget instanceof CommonEdget) {
					((CommonEdget) edget).dispose();
				}
			}
		});
	}

	/**
	 * Put the edget on top.
	 */
	public void addEdget(IEdget edget) {
		synchronized (edgets) {
			// Removing first means an edget that is already present moves to the top instead of
			// being listed twice.
			edgets.remove(edget);
			edgets.add(edget);
		}
	}

	protected EdgetEvent createEvent(Event event) {
		EdgetEvent edgetEvent = new EdgetEvent(event, getTransform());
		edgetEvent.editor = editor;
		return edgetEvent;
	}

	/**
	 * The edgets, the top one last.
	 */
	public IEdget[] getEdgets() {
		synchronized (edgets) {
			// A snapshot, so edgets added or removed while an event is being handled do not change
			// the current loop.
			return edgets.toArray(new IEdget[edgets.size()]);
		}
	}

	public GEditControl getEditor() {
		return editor;
	}

	/**
	 * The transformation from model to device coordinates (a copy): the model's if the canvas
	 * belongs to a graphics editor with a model, else the one set.
	 */
	public AffineTransform getTransform() {
		// The model's transformation wins whenever there is one; the transform set on the canvas
		// is only the fallback.
		if (editor != null && editor.getModel() != null && editor.getModel().getTransform() != null) {
			return new AffineTransform(editor.getModel().getTransform());
		}
		return new AffineTransform(transform);
	}

	protected void onEvent(Event event) {
		// A press takes the focus first, so key and traverse events that follow reach this canvas
		// and its edgets.
		if (event.type == SWT.MouseDown && !isFocusControl()) {
			setFocus();
		}
		EdgetEvent edgetEvent = createEvent(event);
		IEdget[] all = getEdgets();
		// Top-down: the edget added last sees the event first.
		for (int i = all.length - 1; i >= 0; i--) {
			all[i].handleEvent(edgetEvent);
			if (edgetEvent.isConsumed()) {
				break;
			}
		}
		// An edget may clear doit to cancel the SWT default handling, even when no edget consumed
		// the event.
		event.doit = edgetEvent.doit;
		if (event.type == SWT.Traverse && edgetEvent.isConsumed()) {
			// a consumed traversal keeps the focus here and is not delivered as a key
			event.detail = SWT.TRAVERSE_NONE;
			event.doit = true;
		}
	}

	protected void onPaint(Event event) {
		if (modelPainter != null) {
			modelPainter.handleEvent(event);
		}
		// Consuming does not stop painting: every edget paints, in the order added, over the
		// model.
		EdgetEvent edgetEvent = createEvent(event);
		for (IEdget edget : getEdgets()) {
			edget.handleEvent(edgetEvent);
		}
	}

	/**
	 * Repaint the whole canvas with its background, e.g. after the model changed its layout.
	 */
	public void clear() {
		if (!isDisposed()) {
			redraw();
		}
	}

	/**
	 * Repaint the rectangle given in model coordinates (width and height may be negative);
	 * <code>clear</code> repaints the children inside it too.
	 */
	public void redrawModel(double x, double y, double width, double height, boolean clear) {
		if (isDisposed()) {
			return;
		}
		// Negative sizes are normalised, e.g. x 10 with width -4 gives x 6 with width 4.
		Rectangle2D rect = new Rectangle2D.Double(Math.min(x, x + width), Math.min(y, y + height),
				Math.abs(width), Math.abs(height));
		Rectangle2D device = getTransform().createTransformedShape(rect).getBounds2D();
		int dx = (int) Math.floor(device.getMinX());
		int dy = (int) Math.floor(device.getMinY());
		// Floor, ceil and one extra pixel cover pixels the shape only partly touches, e.g. device
		// x 2.3 to 5.1 gives x 2 and width 5.
		redraw(dx, dy, (int) Math.ceil(device.getMaxX()) - dx + 1, (int) Math.ceil(device.getMaxY()) - dy + 1,
				clear);
	}

	public void removeEdget(IEdget edget) {
		synchronized (edgets) {
			edgets.remove(edget);
		}
	}

	public void setEditor(GEditControl editor) {
		this.editor = editor;
	}

	/**
	 * Set what paints the model under the edgets (called with the SWT paint event).
	 */
	public void setModelPainter(Listener modelPainter) {
		this.modelPainter = modelPainter;
	}

	public void setTransform(AffineTransform transform) {
		// Stores a copy, so later changes to the caller's transform have no effect; null resets to
		// the identity.
		this.transform = transform == null ? new AffineTransform() : new AffineTransform(transform);
	}
}
