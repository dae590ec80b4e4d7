package com.rentatix.application.tool;

import com.rentatix.claptz.application.model.IViewPart;

import de.obvara.app.activity.common.IComponent;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.CommonEdget;
import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.swt.control.gedit.GEditControl;

/**
 * The session of a tool on a viewer: an edget on the viewer's canvas receiving the mouse and
 * key events while the session runs and is not suspended.
 */
@SuppressWarnings("rawtypes")
public abstract class CommonToolSession extends CommonEdget implements IToolSession {

	/**
	 * The canvas of the viewer's control.
	 */
	protected static EdgetCanvas canvasOf(IViewer viewer) {
		// Only a viewer that is an IViewPart exposes a component; any other viewer ends in the
		// IllegalStateException below.
		Object component = viewer instanceof IViewPart ? ((IViewPart) viewer).getComponent() : null;
		Object impl = component instanceof IComponent ? ((IComponent) component).getImpl() : null;
		// A GEditControl yields its own canvas; only otherwise is the component itself taken as
		// the canvas.
		if (impl instanceof GEditControl) {
			return ((GEditControl) impl).getCanvas();
		}
		if (impl instanceof EdgetCanvas) {
			return (EdgetCanvas) impl;
		}
		throw new IllegalStateException("viewer has no canvas: " + viewer); //$NON-NLS-1$
	}

	private boolean armed;

	private boolean suspended;

	private final CommonTool tool;

	private final IViewer viewer;

	protected CommonToolSession(CommonTool tool, IViewer viewer) {
		// The canvas is resolved before the fields are set, so a viewer without one fails
		// construction.
		super(canvasOf(viewer), 0);
		this.tool = tool;
		this.viewer = viewer;
	}

	/**
	 * The mouse button was pressed on the canvas.
	 */
	protected void basicMousePressed(EdgetEvent event) {
		// nothing by default
	}

	/**
	 * The mouse button was released on the canvas.
	 */
	protected void basicMouseReleased(EdgetEvent event) {
		// nothing by default
	}

	/**
	 * The session ends its work (e.g. a definition completed).
	 */
	public void cancel() {
		// nothing by default
	}

	/**
	 * The session starts handling input.
	 */
	protected void doArm() {
		setCursorID(getCursorEnterID());
	}

	/**
	 * The session stops handling input.
	 */
	protected void doDisarm() {
		setCursorID(getCursorExitID());
	}

	public EdgetCanvas getCanvas() {
		return getEdgetCanvas();
	}

	/**
	 * The cursor while the session handles input.
	 */
	protected String getCursorEnterID() {
		return getDefaultCursorID();
	}

	/**
	 * The cursor after the session handled input.
	 */
	protected String getCursorExitID() {
		return getDefaultCursorID();
	}

	public CommonTool getTool() {
		return tool;
	}

	/**
	 * The tool of the session; subclasses narrow the type.
	 */
	protected CommonTool myTool() {
		return getTool();
	}

	public IViewer getViewer() {
		return viewer;
	}

	public IViewPart getViewPart() {
		return (IViewPart) viewer;
	}

	@Override
	public void handleEvent(EdgetEvent event) {
		// While suspended, every event but Paint is dropped: the session still draws but ignores
		// mouse and key input.
		if (suspended && event.type != org.eclipse.swt.SWT.Paint) {
			return;
		}
		super.handleEvent(event);
	}

	public boolean isArmed() {
		return armed;
	}

	public boolean isSuspended() {
		return suspended;
	}

	/**
	 * The session's work is done.
	 */
	public void ok() {
		// nothing by default
	}

	@Override
	protected void onMouseDown(EdgetEvent event) {
		// The base handling runs before the subclass hook sees the press.
		super.onMouseDown(event);
		basicMousePressed(event);
	}

	@Override
	protected void onMouseUp(EdgetEvent event) {
		super.onMouseUp(event);
		basicMouseReleased(event);
	}

	/**
	 * A no-op unless suspended; afterwards the session counts as armed whatever its state before
	 * suspending.
	 */
	public void resume() {
		if (suspended) {
			suspended = false;
			doArm();
			armed = true;
		}
	}

	public void start() {
		if (!armed) {
			armed = true;
			doArm();
		}
	}

	/**
	 * Disarms only an armed session, but dispose runs on every stop, even for a session never
	 * started.
	 */
	public void stop() {
		if (armed) {
			armed = false;
			doDisarm();
		}
		dispose();
	}

	/**
	 * Suspending leaves the armed flag as it is, so stop still disarms a suspended session.
	 */
	public void suspend() {
		if (!suspended) {
			suspended = true;
			if (armed) {
				doDisarm();
			}
		}
	}
}
