/*
 * Drives the creation of annotations for an AnnotationDefinitionTool in a PDF viewer. start clears
 * the selection, adds the annotation page renderer, creates the shape control and registers
 * listeners for page changes, document save calls and shape style changes; stop removes them again
 * and selects the last created annotation. When a gesture begins, shapeStarted copies the tool's
 * current style. When the shape is finished, shapeOk asks the tool's factory for an annotation on
 * the current page inside an undo synch point and styles it from that copy. actionCompleted then
 * either keeps a pinned tool running or stops it. suspend disposes the shape control, and resume
 * recreates it.
 */
package com.rentatix.application.pdf.annotation.modification;

import com.rentatix.application.pdf.common.AbstractPDFViewer;
import com.rentatix.application.pdf.common.PDFViewerPage;
import com.rentatix.application.pdf.undo.DocumentSession;
import com.rentatix.application.pdf.undo.Synchpoint;
import com.rentatix.application.tool.CommonTool;
import com.rentatix.application.tool.CommonToolSession;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.common.ui.ISelectionSupport;
import com.rentatix.claptz.common.ui.SingleObjectSelection;
import com.rentatix.instrument.modification.ModificationEnvironment;

import de.obvara.app.activity.common.IComponent;
import de.obvara.pdf.app.annotation.IAnnotationFactory;
import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.app.design.AnnotationDesignerRegistry;
import de.obvara.pdf.app.design.IAnnotationDesigner;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.platform.cwt.color.awt.AwtColorTools;
import de.obvara.pdf.rendering.misc.FieldContentRenderer;
import de.obvara.pdf.rendering.page.IPageRenderer;
import de.obvara.pdf.rendering.page.IPageRenderingSupport;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.swt.edget.shape.ShapeControlAdapter;
import de.obvara.swt.edget.shape.ShapeDefinitionEdget;
import de.obvara.swt.edget.shape.ShapeEdget;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.wrapper.AttributeChangeListener;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.objectmodel.InvokeIntercept;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.swt.ShapeStyle;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;

public abstract class CommonAnnotationDefinitionToolSession extends CommonToolSession {
	private static final IMessageBundle Msg = PACKAGE.Messages; //$NON-NLS-1$

	private IPageRenderer annotationRenderer;

	/**
	 * Copy of the tool's style taken in shapeStarted; afterAnnotationCreated reads it, so a
	 * gesture must start before a shape is completed. It is null until then.
	 */
	protected ShapeStyle shapeStyle;

	private final INotificationListener listenerPageChange = new AttributeChangeListener("page") { //$NON-NLS-1$
		public void handleAttributeChange(AttributeChangedEvent event) {
			PDPage oldPage = (PDPage) event.getOldValue();
			PDPage newPage = (PDPage) event.getNewValue();
			onPageChanged(oldPage, newPage);
		}

	};

	/*
	 * Notify about shape style changes
	 */
	private final INotificationListener listenerShapeStyle = new AttributeChangeListener(
			ModificationEnvironment.ATTR_SHAPE_STYLE) {
		public void handleAttributeChange(AttributeChangedEvent event) {
			ShapeStyle oldStyle = (ShapeStyle) event.getOldValue();
			ShapeStyle newStyle = (ShapeStyle) event.getNewValue();
			onShapeStyleChanged(oldStyle, newStyle);
		}
	};

	private INotificationListener listenDocument = new INotificationListener() {

		public void handleEvent(Event bean) {
			InvokeIntercept event = (InvokeIntercept) bean;
			// Only intercepted calls of a method named save reach onSave; all other intercepted
			// calls are ignored.
			if ("save".equals(event.getMethod().getName())) { //$NON-NLS-1$
				onSave(event);
			}
		}
	};

	private ShapeDefinitionEdget shapeControl;

	/**
	 * Kept so stop can select the newest annotation; if pinned creation made several, only the
	 * last one is held.
	 */
	private PDAnnotation lastAnnotation;

	public CommonAnnotationDefinitionToolSession(CommonTool tool,
			IViewer documentProcessor) {
		super(tool, documentProcessor);

	}

	protected void actionCompleted() {
		// A pinned tool stays active for another shape and shows its pin tooltip; an unpinned tool
		// is stopped.
		if (myTool().isPinned()) {
			myTool().showInfo();
		} else {
			myTool().stop();
		}
	}

	protected void actionPrepare() {
		if (getViewer() instanceof ISelectionSupport) {
			((ISelectionSupport) getViewer()).setSelection(null);
		}
	}

	/**
	 * @param annotation
	 */
	protected void afterAnnotationCreated(PDAnnotation annotation) {
		// create an appearance for the last annotation
		IAnnotationDesigner designer = AnnotationDesignerRegistry.get().lookupAnnotationDesigner(
				annotation.cosGetSubtype());
		if (designer != null) {
			// Appearance creation is suspended while the border and fill are changed, and it is
			// resumed in finally even if a setter throws. A single createAppearance follows only
			// when something was changed.
			AppearanceCreatorTools.suspendAppearanceCreation(annotation);
			boolean hasChanges = false;
			try {
				if (designer.supportsBorderColor()) {
					designer.setBorderColor(annotation, AwtColorTools.toFloatArray(shapeStyle.getBorderColor()));
					designer.setLineWidth(annotation, shapeStyle.getBorderWidth());
					hasChanges = true;
				}
				if (designer.supportsFillColor()) {
					designer.setFillColor(annotation, AwtColorTools.toFloatArray(shapeStyle.getInnerColor()));
					hasChanges = true;
				}
			} finally {
				AppearanceCreatorTools.resumeAppearanceCreation(annotation);
			}
			if (hasChanges) {
				AppearanceCreatorTools.createAppearance(annotation);
			}
		}
		// Recorded even when no designer is registered for the annotation's subtype.
		this.lastAnnotation = annotation;

	}

	protected boolean beforeAnnotationCreated(Map map) {
		return myTool().beforeAnnotationCreated(map, getViewer());
	}

	/**
	 * @see CommonToolSession#cancel()
	 */
	@Override
	public void cancel() {
		super.cancel();
		// Cancel also goes through actionCompleted, so after Esc or a cancelled shape a pinned
		// tool stays active and an unpinned one stops.
		actionCompleted();
	}

	protected IPageRenderer createAnnotationRenderer() {
		return new FieldContentRenderer();
	}

	protected void createShapeControl() {
		setShapeControl(myTool().createShapeControl(getViewer()));
		// A new control starts with the tool's current border width.
		getShapeControl().getShapeStyle().setBorderWidth(myTool().getShapeStyle().getBorderWidth());
		getShapeControl().setShapeControlListener(new ShapeControlAdapter() {
			public void canceled(ShapeEdget shape) {
				shapeCanceled();
			}

			public void shapeChanged(ShapeEdget shape, Shape awtShape) {
				shapeOk(awtShape);
			}

			public void startGesture(ShapeEdget shape) {
				shapeStarted();
			}
		});
	}

	/**
	 * @return the annotationRenderer
	 */
	protected IPageRenderer getAnnotationRenderer() {
		// Created lazily. If createAnnotationRenderer returns null, start and stop skip adding and
		// removing the renderer.
		if (annotationRenderer == null) {
			annotationRenderer = createAnnotationRenderer();
		}
		return annotationRenderer;
	}

	/**
	 * @param shape
	 * @return
	 */
	protected Rectangle2D getBoundingRect(Shape shape) {
		Rectangle2D r = shape.getBounds2D();
		// grow the bounds by half the line width on each side
		if (myTool().isAddLineWidth()) {
			double x1 = r.getMinX();
			double y1 = r.getMinY();
			double x2 = r.getMaxX();
			double y2 = r.getMaxY();
			double lineWidth = myTool().getShapeStyle().getBorderWidth();
			r = new Rectangle2D.Double(x1 - lineWidth / 2, y1 - lineWidth / 2,
					x2 - x1 + lineWidth, y2 - y1 + lineWidth);
		}
		return r;
	}

	/**
	 * @return the shapeControl
	 */
	protected ShapeDefinitionEdget getShapeControl() {
		return shapeControl;
	}

	/**
	 * @see CommonToolSession#myTool()
	 */
	@Override
	protected AnnotationDefinitionTool myTool() {
		return (AnnotationDefinitionTool) getTool();
	}

	@Override
	public void ok() {
		if (getShapeControl() != null) {
			// The shape control gets to finish its shape before the base ok runs.
			getShapeControl().ok();
		}
		super.ok();
	}

	protected void onKeyUp(EdgetEvent event) {
		// Esc cancels, and both CR and LF commit.
		if (event.character == SWT.ESC) {
			cancel();
		}
		if (event.character == SWT.CR) {
			ok();
		}
		if (event.character == SWT.LF) {
			ok();
		}
	}

	/**
	 * @param oldPage
	 * @param newPage
	 */
	protected void onPageChanged(PDPage oldPage, PDPage newPage) {
	}

	protected void onSave(InvokeIntercept event) {
	}

	protected void onShapeStyleChanged(ShapeStyle oldStyle, ShapeStyle newStyle) {
	}

	/**
	 * @see CommonToolSession#resume()
	 */
	@Override
	public void resume() {
		super.resume();
		createShapeControl();
	}

	/**
	 * @param annotation
	 */
	protected void selectAnnotation(PDAnnotation annotation) {
		// The selection is built from lastAnnotation, which is the value stop passes in.
		final SingleObjectSelection selection = new SingleObjectSelection(lastAnnotation);
		if (getViewer() instanceof ISelectionSupport) {
			((ISelectionSupport) getViewer()).setSelection(selection);
		}
	}

	/**
	 * @param shapeControl
	 *            the shapeControl to set
	 */
	protected void setShapeControl(ShapeDefinitionEdget shapeControl) {
		this.shapeControl = shapeControl;
	}

	protected void shapeCanceled() {
		cancel();
	}

	/**
	 * @param shape
	 */
	protected void shapeOk(Shape shape) {
		IAnnotationFactory annotationFactory = myTool().getAnnotationFactory();
		final PDDocument pdDocument = (PDDocument) getViewer().getDocument().getImpl();
		// Casts the viewer to AbstractPDFViewer and its current page to a PDFViewerPage wrapping a
		// PDPage.
		final PDPage pdPage = (PDPage) ((PDFViewerPage) ((AbstractPDFViewer) getViewer())
				.getCurrentPage()).getImpl();
		final COSDocument cosDocument = pdDocument.cosGetDoc();
		// params carries the drawn shape under "shape" to both the tool's veto hook and the
		// factory.
		Map params = new HashMap();
		params.put("shape", shape); //$NON-NLS-1$
		// A veto cancels before any synch point is opened, so nothing has to be rolled back.
		if (!beforeAnnotationCreated(params)) {
			cancel();
			return;
		}
		// The creation is grouped under the tool's creation label. On ObjectCreationException the
		// synch point is rolled back and the error is reported instead of rethrown.
		Synchpoint synchpoint = DocumentSession.get(cosDocument)
				.synchpoint(getViewer(), myTool().getCreationLabel());
		try {
			PDAnnotation annotation = annotationFactory.createAnnotation(pdPage, getBoundingRect(shape), params);
			final IComponent iComponent = (IComponent) ((IViewPart) getViewer()).getComponent();
			iComponent.redraw();
			afterAnnotationCreated(annotation);
		} catch (ObjectCreationException e) {
			synchpoint.rollback();
			Reporter.get().reportError("", e.getMessage(), e, 0); //$NON-NLS-1$
		}
		// The control is cleared whether creation succeeded or failed, so a pinned tool is ready
		// for the next shape.
		getShapeControl().clear();
		// completed
		actionCompleted();
	}

	protected void shapeStarted() {
		actionPrepare();
		// Copied so the style applied to this gesture's annotation is the one current when the
		// gesture began.
		shapeStyle = (ShapeStyle) myTool().getShapeStyle().copy();
		// The border width is truncated to int for the control, so 2.5 draws 2 wide. Null colours
		// leave the control's line and fill colours unset here.
		getShapeControl().setLineWidth((int) shapeStyle.getBorderWidth());
		if (shapeStyle.getBorderColor() != null) {
			int[] rgb = AwtColorTools.toIntArray(shapeStyle.getBorderColor());
			getShapeControl().setLineColor(rgb);
		}
		if (shapeStyle.getInnerColor() != null) {
			int[] rgb = AwtColorTools.toIntArray(shapeStyle.getInnerColor());
			getShapeControl().setFillColor(rgb);
		}
	}

	/**
	 * @see CommonToolSession#start()
	 */
	@Override
	public void start() {
		super.start();
		if (getViewer() instanceof ISelectionSupport) {
			((ISelectionSupport) getViewer()).setSelection(null);
		}
		// The lazily created renderer instance is added here, and stop removes that same instance.
		if (getAnnotationRenderer() != null) {
			((IPageRenderingSupport) getViewer()).addPageRenderer(getAnnotationRenderer());
		}
		// The shape control exists before the listeners are registered, so a style or page event
		// never meets a missing control.
		createShapeControl();
		// register property change listeners
		getViewer().addNotificationListener(AttributeChangedEvent.ID, listenerPageChange);
		getViewer().getDocument().addNotificationListener(InvokeIntercept.ID, listenDocument);
		ModificationEnvironment.get().addNotificationListener(AttributeChangedEvent.ID,
				listenerShapeStyle);
	}

	/**
	 * @see CommonToolSession#stop()
	 */
	@Override
	public void stop() {
		// If an annotation has been created, tools may select it here.
		// Not in suspend/resume !
		if (lastAnnotation != null) {
			// The selection happens only in stop, so suspend and resume leave the selection
			// untouched.
			selectAnnotation(lastAnnotation);
		}
		if (getAnnotationRenderer() != null) {
			((IPageRenderingSupport) getViewer()).removePageRenderer(getAnnotationRenderer());
		}
		// unregister property change listeners
		ModificationEnvironment.get().removeNotificationListener(AttributeChangedEvent.ID,
				listenerShapeStyle);
		// The document may already be gone at stop; in that case its listener is not removed.
		if (getViewer().getDocument() != null) {
			getViewer().getDocument().removeNotificationListener(InvokeIntercept.ID, listenDocument);
		}
		getViewer().removeNotificationListener(AttributeChangedEvent.ID, listenerPageChange);
		if (getShapeControl() != null) {
			getShapeControl().dispose();
		}
		super.stop();
	}

	/**
	 * If the tool is suspended, it removes its edget completely
	 */
	@Override
	public void suspend() {
		// The control is disposed and nulled, so resume builds a fresh one and stop's dispose
		// check sees null.
		if (getShapeControl() != null && !getShapeControl().isDisposed()) {
			getShapeControl().dispose();
			setShapeControl(null);
		}
		super.suspend();
	}

}
