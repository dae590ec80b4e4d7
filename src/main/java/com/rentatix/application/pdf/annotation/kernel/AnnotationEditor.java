package com.rentatix.application.pdf.annotation.kernel;

import com.rentatix.application.pdf.undo.DocumentSession;
import com.rentatix.claptz.application.model.IViewPart;

import de.obvara.app.activity.common.IComponent;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.ICOSObjectListener;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.swt.control.gedit.GEditControl;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.viewer.model.ITransformationSupport;

import java.awt.geom.Rectangle2D;

import org.eclipse.swt.graphics.Rectangle;

/**
 * An editor placed over an annotation in a viewer (e.g. the text field editing a form field).
 * At most one editor of a kind ({@link #getEditorType()}) is open per viewer
 * ({@link #get(IViewer, Class)}).
 */
@SuppressWarnings("rawtypes")
public abstract class AnnotationEditor {

	/**
	 * Key per editor kind: this prefix plus the kind's class name.
	 */
	private static final String ATTR_EDITOR = AnnotationEditor.class.getName() + "."; //$NON-NLS-1$

	/**
	 * The open editor of the kind on the viewer, or null.
	 */
	public static AnnotationEditor get(IViewer viewer, Class editorType) {
		// Viewers without attributes never hold an editor, so open() cannot find and close an
		// earlier one on them.
		if (!(viewer instanceof IAttributeSupport)) {
			return null;
		}
		return (AnnotationEditor) ((IAttributeSupport) viewer).getAttribute(ATTR_EDITOR + editorType.getName());
	}

	private PDAnnotation annotation;

	private Rectangle deviceRect;

	private boolean open;

	private final IViewer viewer;

	/** Forwards changes of the annotation's object to {@link #onObjectChange}. */
	private final ICOSObjectListener listenObjectChange = new ICOSObjectListener() {
		public void changed(COSObject object, Object slot, Object oldValue, Object newValue) {
			onObjectChange(object, slot, oldValue, newValue);
		}
	};

	protected AnnotationEditor(IViewer viewer, PDAnnotation annotation) {
		this.viewer = viewer;
		this.annotation = annotation;
	}

	/**
	 * Removes the editor's components.
	 */
	protected void basicClose() {
		// nothing by default
	}

	/**
	 * Creates the editor's components.
	 */
	protected void basicOpen() {
		// nothing by default
	}

	/**
	 * Closes the editor.
	 */
	public void close() {
		// The flag is switched under the lock, so only one caller runs the close steps. Those
		// steps run outside the lock.
		synchronized (this) {
			if (!open) {
				return;
			}
			open = false;
		}
		try {
			doRemoveListeners();
			basicClose();
		} finally {
			// Runs even if closing throws. The entry is removed only while it still points to this
			// editor, because a newer editor may have taken the slot.
			if (viewer instanceof IAttributeSupport
					&& ((IAttributeSupport) viewer).getAttribute(ATTR_EDITOR + getEditorType().getName()) == this) {
				((IAttributeSupport) viewer).removeAttribute(ATTR_EDITOR + getEditorType().getName());
			}
		}
	}

	/**
	 * Registers the editor's listeners when it opened (here: on the annotation's object).
	 */
	protected void doAddListeners() {
		if (annotation != null) {
			annotation.cosGetObject().addObjectListener(listenObjectChange);
		}
	}

	/**
	 * Removes the listeners of {@link #doAddListeners()} when the editor closes.
	 */
	protected void doRemoveListeners() {
		if (annotation != null) {
			annotation.cosGetObject().removeObjectListener(listenObjectChange);
		}
	}

	public PDAnnotation getAnnotation() {
		return annotation;
	}

	/**
	 * The annotation's rectangle on the canvas (device pixels).
	 */
	public synchronized Rectangle getDeviceRect() {
		if (deviceRect == null) {
			updateDeviceRect();
		}
		// Returns a copy, so callers cannot change the cached rectangle.
		return new Rectangle(deviceRect.x, deviceRect.y, deviceRect.width, deviceRect.height);
	}

	public EdgetCanvas getEdgetCanvas() {
		GEditControl control = getViewerComponent();
		return control == null ? null : control.getCanvas();
	}

	/**
	 * The kind of the editor (one open editor per kind and viewer).
	 */
	protected Class getEditorType() {
		// Overriding this with a shared class puts several editor classes in one slot.
		return getClass();
	}

	public IViewer getViewer() {
		return viewer;
	}

	/**
	 * The viewer's control.
	 */
	public GEditControl getViewerComponent() {
		Object component = viewer instanceof IViewPart ? ((IViewPart) viewer).getComponent() : null;
		Object impl = component instanceof IComponent ? ((IComponent) component).getImpl() : null;
		return impl instanceof GEditControl ? (GEditControl) impl : null;
	}

	public synchronized boolean isOpen() {
		return open;
	}

	/**
	 * A mouse button was pressed while the editor is open; nothing by default.
	 */
	public void mousePressed(EdgetEvent event) {
		// nothing by default
	}

	/**
	 * The annotation changed in the document; the editor follows its rectangle.
	 */
	protected void onObjectChange(COSObject object, Object key, Object oldValue, Object newValue) {
		// Only rectangle changes matter; all other keys are ignored.
		if (PDAnnotation.DK_Rect.equals(key)) {
			updateDeviceRect();
			updateRectangle();
		}
	}

	/**
	 * Opens the editor, closing the open one of the same kind on the viewer.
	 */
	public void open() {
		AnnotationEditor current = get(viewer, getEditorType());
		// Closing the other editor first keeps at most one open per kind and viewer.
		if (current != null && current != this) {
			current.close();
		}
		synchronized (this) {
			// A second open() on an open editor does nothing.
			if (open) {
				return;
			}
			open = true;
		}
		// Registered before the components are built, so get() already finds this editor during
		// basicOpen.
		if (viewer instanceof IAttributeSupport) {
			((IAttributeSupport) viewer).setAttribute(ATTR_EDITOR + getEditorType().getName(), this);
		}
		// The rectangle is computed before basicOpen places the components. Listeners come last,
		// so no change arrives before the components exist.
		updateDeviceRect();
		basicOpen();
		doAddListeners();
	}

	/**
	 * Asks the editor to close (later, in the UI thread); <code>cancel</code> drops its changes
	 * where the editor supports that.
	 */
	public void requestClose(boolean cancel) {
		GEditControl control = getViewerComponent();
		// Without a live control, the editor closes at once in the caller's thread.
		if (control == null || control.isDisposed()) {
			close();
			return;
		}
		control.getDisplay().asyncExec(new Runnable() {
			public void run() {
				close();
			}
		});
	}

	protected void setAnnotation(PDAnnotation annotation) {
		this.annotation = annotation;
	}

	/**
	 * Records an undo point of the annotation's document under the label.
	 */
	protected void setSynchpoint(String label) {
		PDDocument doc = annotation == null ? null : annotation.getDoc();
		if (doc != null) {
			// Nothing is recorded when there is no annotation or no document.
			DocumentSession.get(doc.cosGetDoc()).synchpoint(viewer, label);
		}
	}

	/**
	 * Recomputes the annotation's rectangle on the canvas.
	 */
	public synchronized void updateDeviceRect() {
		// With no annotation or no rectangle, an empty rectangle at the origin is used.
		Rectangle2D model = annotation == null || annotation.getRectangle() == null ? new Rectangle2D.Double()
				: annotation.getRectangle().toNormalizedRectangle();
		Rectangle2D device = viewer instanceof ITransformationSupport
				? ((ITransformationSupport) viewer).getTransform().createTransformedShape(model).getBounds2D()
				: model;
		// The origin is floored and the size rounded up: x 10.4 with width 20.2 gives x 10 with
		// width 21, so the result covers the right edge at 30.6.
		deviceRect = new Rectangle((int) Math.floor(device.getX()), (int) Math.floor(device.getY()),
				(int) Math.ceil(device.getWidth()), (int) Math.ceil(device.getHeight()));
	}

	/**
	 * Places the editor's components at the device rectangle; nothing by default.
	 */
	protected void updateRectangle() {
		// nothing by default
	}
}
