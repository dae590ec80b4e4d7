package de.obvara.swt.control.edget;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;

import de.obvara.swt.control.gedit.GEditControl;

/**
 * An SWT event on an {@link EdgetCanvas} as the edgets get it: the position in model coordinates
 * (the device position mapped back by the canvas transformation), the GC when painting, and the
 * key and modifier state. An edget using the event consumes it, so the edgets below do not get
 * it; a listener may veto it.
 */
public class EdgetEvent {

	public int button;

	public char character;

	/**
	 * There is no way to reset this flag; once it is set, the canvas stops passing the event down.
	 */
	private boolean consumed;

	public int count;

	/**
	 * The constructor overwrites this default with the SWT event's doit.
	 */
	public boolean doit = true;

	public GEditControl editor;

	public GC gc;

	public int keyCode;

	public int stateMask;

	private final Event swtEvent;

	private final AffineTransform transform;

	public int type;

	private boolean vetoed;

	public float x;

	public float y;

	public EdgetEvent(Event swtEvent, AffineTransform transform) {
		this.swtEvent = swtEvent;
		// Kept as a copy and never null, so getTransform and the inverse mapping always have a
		// transformation.
		this.transform = transform == null ? new AffineTransform() : new AffineTransform(transform);
		this.type = swtEvent.type;
		this.button = swtEvent.button;
		this.character = swtEvent.character;
		this.count = swtEvent.count;
		this.gc = swtEvent.gc;
		this.keyCode = swtEvent.keyCode;
		this.stateMask = swtEvent.stateMask;
		this.doit = swtEvent.doit;
		// Device to model by the inverse transform, e.g. with scale 2 the device point (40, 20)
		// becomes model (20, 10).
		Point2D model = new Point2D.Double(swtEvent.x, swtEvent.y);
		try {
			this.transform.inverseTransform(model, model);
		} catch (NoninvertibleTransformException e) {
			// device coordinates are taken as they are
		}
		// The model position is narrowed from double to float.
		this.x = (float) model.getX();
		this.y = (float) model.getY();
	}

	public void consume() {
		consumed = true;
	}

	/**
	 * The device x coordinate.
	 */
	public int getDeviceX() {
		return swtEvent.x;
	}

	/**
	 * The device y coordinate.
	 */
	public int getDeviceY() {
		return swtEvent.y;
	}

	public Event getSWTEvent() {
		return swtEvent;
	}

	/**
	 * The transformation from model to device coordinates of the event.
	 */
	public AffineTransform getTransform() {
		return new AffineTransform(transform);
	}

	public boolean isAltDown() {
		return (stateMask & SWT.ALT) != 0;
	}

	public boolean isConsumed() {
		return consumed;
	}

	public boolean isCtrlDown() {
		return (stateMask & SWT.CTRL) != 0;
	}

	/**
	 * True for the event asking for a context menu (a press of the right button or a menu
	 * request).
	 */
	public boolean isPopupEvent() {
		// Button 3 is the secondary button. Both press and release count, so a popup can open on
		// either, depending on the platform.
		return type == SWT.MenuDetect || ((type == SWT.MouseDown || type == SWT.MouseUp) && button == 3);
	}

	public boolean isShiftDown() {
		return (stateMask & SWT.SHIFT) != 0;
	}

	public boolean isVetoed() {
		return vetoed;
	}

	public void veto() {
		vetoed = true;
	}
}
