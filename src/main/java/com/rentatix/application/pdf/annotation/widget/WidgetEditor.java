/*
 * Base class for in-place editors of form field widget annotations in a PDF viewer. open reports
 * focus gain to the widget handler before the base class opens. Opening scrolls the widget into
 * view and checks whether its effective rotation is a quarter turn. The subclass then builds and
 * fills its component, and the field's value is stored as the initial value. Enter, Tab and
 * Shift+Tab commit and move focus to the next or previous focusable widget, Escape restores the
 * initial value, and the ready flag stops a finished edit from being committed again.
 */
package com.rentatix.application.pdf.annotation.widget;

import com.rentatix.application.pdf.annotation.kernel.AnnotationEditor;
import com.rentatix.application.pdf.annotation.kernel.AnnotationTools;
import com.rentatix.application.pdf.common.AbstractPDFViewer;
import com.rentatix.application.pdf.common.PDFViewerPage;
import com.rentatix.instrument.selection.FocusSupport;

import de.obvara.pdf.app.acroform.FormHandlerFactory;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAnnotationTools;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.pdf.tools.kernel.PDFGeometryTools;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.viewer.model.IScrollSupport;

import java.awt.geom.Rectangle2D;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;

public abstract class WidgetEditor extends AnnotationEditor {

	/**
	 * Codes passed to handleCommit: focus loss passes MOUSE, while Enter and Tab navigation in
	 * either direction pass ENTER.
	 */
	protected static final int COMMITKEY_CANCELLED = 0;

	protected static final int COMMITKEY_MOUSE = 1;

	protected static final int COMMITKEY_ENTER = 2;

	protected static final int COMMITKEY_TAB = 3;

	private final static ILogger Log = PACKAGE.Log;

	private final PDAcroFormField field;

	private final WidgetSubHandler widgetHandler;

	/**
	 * Field value stored at open and written back to the widget by doRestoreInitialValue on
	 * cancel.
	 */
	private COSObject initialValue;

	/**
	 * Red frame around the unrotated widget area; it exists only while a rotated widget is being
	 * edited.
	 */
	private MarkingBox originalMarker;

	/**
	 * Set by commit or cancel; focusLost, handleCommit, handleNext and handlePrevious return early
	 * once it is set, so closing after a commit does not commit again.
	 */
	private transient boolean ready = false;

	/**
	 * True when the widget's effective rotation is an odd multiple of 90 degrees; getComponentRect
	 * then swaps width and height.
	 */
	private boolean rotate;

	public WidgetEditor(IViewer viewer, WidgetSubHandler widgetHandler, PDWidgetAnnotation annotation,
			PDAcroFormField field) {
		super(viewer, annotation);
		this.widgetHandler = widgetHandler;
		this.field = field;
	}

	protected synchronized void basicClose() {
		// Hidden before disposal and then nulled, so a repeated close does nothing.
		if (originalMarker != null) {
			originalMarker.setVisible(false);
			originalMarker.dispose();
			originalMarker = null;
		}
	}

	protected void basicOpen() {
		// ensure the widget is visible
		if (getViewer() instanceof IScrollSupport) {
			// Example: a rect at x=100, y=700, height 20 on a page whose media box top is 792
			// gives y=min(730, 772)=730 and x=max(70, 0)=70, so the scroll target keeps a 30-unit
			// margin but never extends past the page top or left edge.
			double offset = 30;
			// A viewer that supports scrolling is assumed to be an AbstractPDFViewer showing a
			// PDFViewerPage; otherwise these casts throw.
			PDPage page = ((PDPage) ((PDFViewerPage) ((AbstractPDFViewer) getViewer()).getCurrentPage()).getImpl());
			double xMin = 0;
			double yMax = page.getMediaBox().getUpperRightY();
			Rectangle2D rect = getAnnotation().getRectangle().toNormalizedRectangle();
			double x = rect.getX();
			double y = rect.getY();
			double width = rect.getWidth();
			double height = rect.getHeight();
			y = Math.min(y + offset, yMax - height);
			x = Math.max(x - offset, xMin);
			rect.setRect(x, y, width, height);
			((IScrollSupport) getViewer()).scrollVisibleRectTo(rect);
			// The device rectangle is recomputed after scrolling, before the marker and the
			// component use it.
			updateDeviceRect();
		}
		// Must be set before doCreateMyComponent, because getComponentRect reads it.
		rotate = rotationRequired();
		if (isRotate()) {
			// frame the original, unrotated widget area
			Color red = getViewerComponent().getDisplay().getSystemColor(SWT.COLOR_RED);
			originalMarker = new MarkingBox(getViewerComponent().getCanvas());
			originalMarker.setColor(red);
			originalMarker.setRounded(false);
			originalMarker.setStrokeType(0);
			originalMarker.setBounds(getDeviceRect());
		}
		// The component must exist and hold its value before the initial value is stored for
		// cancel.
		doCreateMyComponent();
		updateRectangle();
		doFillValue();
		doStoreInitialValue();
	}

	protected void changed(Object value1, Object value2) {
		boolean changed = false;
		if (value1 == null) {
			if (value2 != null) {
				changed = true;
			}
		} else {
			if (!value1.equals(value2)) {
				changed = true;
			}
		}
	}

	@Override
	public final void close() {
		// A dangling annotation object skips the focus-loss commit and handler notification.
		if (!getAnnotation().cosGetObject().isDangling()) {
			focusLost();
		}
		super.close();
	}

	protected abstract void doCreateMyComponent();

	protected abstract void doFillValue();

	protected void doRestoreInitialValue() {
		FormHandlerFactory.get().createFormHandler(getAnnotation().getDoc(), null)
				.setFieldValue(getWidget(), getInitialValue());
	}

	protected void doStoreInitialValue() {
		setInitialValue(getField().cosGetValue());
	}

	protected void focusLost() {
		if (ready)
			return;
		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE, "lost focus " + getWidget().toString());
		}
		handleCommit(COMMITKEY_MOUSE);
		getWidgetHandler().focusLost(getViewer(), getWidget());
	}

	protected Rectangle getComponentRect() {
		Rectangle deviceRect = getDeviceRect();
		// Example: a 200x20 device rect on a rotated widget yields a 20x200 component at the same
		// origin.
		if (rotate)
			return new Rectangle(deviceRect.x, deviceRect.y, deviceRect.height, deviceRect.width);
		else
			return deviceRect;
	}

	protected Class getEditorType() {
		return WidgetEditor.class;
	}

	protected PDAcroFormField getField() {
		return field;
	}

	protected COSObject getInitialValue() {
		return initialValue;
	}

	/**
	 * Walks forward across pages, skipping annotations that cannot take focus and non-widgets. It
	 * returns null if the walk runs off the end, and returns the current widget if the walk comes
	 * back to it.
	 */
	protected PDWidgetAnnotation getNextWidget() {
		PDAnnotation current = getWidget();
		PDAnnotation next = PDAnnotationTools.getNextAnnotationAllPages(current);
		while (next != null && next != current) {
			if (!next.canReceiveFocus()) {
				next = PDAnnotationTools.getNextAnnotationAllPages(next);
				continue;
			}
			if (next instanceof PDWidgetAnnotation) {
				break;
			}
			next = PDAnnotationTools.getNextAnnotationAllPages(next);
		}
		return (PDWidgetAnnotation) next;
	}

	protected PDWidgetAnnotation getPreviousWidget() {
		PDAnnotation current = getWidget();
		PDAnnotation previous = PDAnnotationTools.getPreviousAnnotationAllPages(current);
		while (true) {
			// Running off the start wraps around to the document's last annotation.
			if (previous == null) {
				previous = getWidget().getDoc().getPageTree().getLastAnnotation();
				continue;
			}
			if (previous != current) {
				if (!previous.canReceiveFocus()) {
					previous = PDAnnotationTools.getPreviousAnnotationAllPages(previous);
					continue;
				}
				if (previous instanceof PDWidgetAnnotation) {
					break;
				}
				previous = PDAnnotationTools.getPreviousAnnotationAllPages(previous);
				continue;
			}
			// Reaching the current annotation again ends the search with the current widget.
			break;
		}
		return (PDWidgetAnnotation) previous;
	}

	public PDWidgetAnnotation getWidget() {
		return (PDWidgetAnnotation) getAnnotation();
	}

	public WidgetSubHandler getWidgetHandler() {
		return widgetHandler;
	}

	protected void handleCancel() {
		// Set first so focus changes caused by clearing focus do not commit the value that is
		// about to be restored.
		ready = true;
		FocusSupport.get(getViewer()).setFocus(getAnnotation(), false);
		doRestoreInitialValue();
	}

	protected void handleCommit(int commitKey) {
		if (ready)
			return;
		// Marked finished before the close request, so the focusLost call made by close returns
		// early.
		ready = true;
		requestClose(false);
	}

	protected void handleKeyPressed(KeyEvent event) {
		// In Alt+Enter mode only Alt+Enter advances, and a plain Enter stays with the component;
		// setting doit to false keeps the handled key from the component.
		if (isUseAltEnter()) {
			if (event.character == '\r' && (event.stateMask & SWT.ALT) != 0) {
				handleNext();
				event.doit = false;
			}
		} else if (event.character == '\r') {
			handleNext();
			event.doit = false;
		}
	}

	protected void handleKeyTraversed(TraverseEvent event) {
		if (event.detail == SWT.TRAVERSE_ESCAPE) {
			handleCancel();
			event.doit = false;
		}
		if (event.detail == SWT.TRAVERSE_TAB_NEXT) {
			handleNext();
			event.doit = false;
		}
		if (event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
			handlePrevious();
			event.doit = false;
		}
	}

	protected void handleNext() {
		if (ready)
			return;
		handleCommit(COMMITKEY_ENTER);
		FocusSupport.get(getViewer()).setFocus(getAnnotation(), false);
		// If the handler's focus-lost work, run under the focus monitor, reports true, focus is
		// not moved to another widget.
		if (AnnotationTools.performWithFocusMonitor(getViewer(), new Runnable() {
			public void run() {
				getWidgetHandler().focusLost(getViewer(), getWidget());
			}
		})) {
			return;
		}
		PDWidgetAnnotation next = getNextWidget();
		if (next == null)
			return;
		FocusSupport.get(getViewer()).setFocus(next, true);
	}

	protected void handlePrevious() {
		if (ready)
			return;
		handleCommit(COMMITKEY_ENTER);
		FocusSupport.get(getViewer()).setFocus(getAnnotation(), false);
		if (AnnotationTools.performWithFocusMonitor(getViewer(), new Runnable() {
			public void run() {
				getWidgetHandler().focusLost(getViewer(), getWidget());
			}
		})) {
			return;
		}
		PDWidgetAnnotation next = getPreviousWidget();
		if (next == null)
			return;
		FocusSupport.get(getViewer()).setFocus(next, true);
	}

	protected boolean isRotate() {
		return rotate;
	}

	protected boolean isUseAltEnter() {
		return false;
	}

	@Override
	protected void onObjectChange(COSObject object, Object key, Object oldValue, Object newValue) {
		super.onObjectChange(object, key, oldValue, newValue);
	}

	@Override
	public final void open() {
		getWidgetHandler().focusGained(getViewer(), getWidget());
		super.open();
	}

	protected boolean rotationRequired() {
		// Example: a widget rotation of 90 on a page rotated 90 gives 0 (no swap), while the same
		// widget on an unrotated page gives 90 (swap). With the NoRotate flag the page rotation is
		// ignored, and -90 % 180 is nonzero, so negative quarter turns also count.
		int pageRotate = PDFGeometryTools.normalizeRotate(PDAnnotationTools.getPage(getAnnotation()).getRotate());
		int rotate = 0;
		if (getWidget().getAppearanceCharacteristics() != null) {
			rotate = getWidget().getAppearanceCharacteristics().getRotation();
		}
		if (!getWidget().getFlags().isNoRotate()) {
			rotate = rotate - pageRotate;
		}
		if (rotate % 180 != 0) {
			return true;
		}
		return false;
	}

	protected void setInitialValue(COSObject initialValue) {
		this.initialValue = initialValue;
	}

	protected void setSynchPoint() {
		// The sync point label is a localized message that includes the field's qualified name.
		setSynchpoint(Msg.getString("WidgetEditor.editFieldValue", new Object[] { getField().getQualifiedName() }));
	}

	private static final IMessageBundle Msg = PACKAGE.Messages;
}
