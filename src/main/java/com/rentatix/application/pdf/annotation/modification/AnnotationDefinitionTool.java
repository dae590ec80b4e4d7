/*
 * Base for tools that create PDF annotations from a shape drawn in a PDF viewer. On start it
 * restores a shape style remembered per concrete class into the modification environment for its
 * window, falling back to the default style. On stop it stores the window's current style back
 * under the class name and closes any pin tooltip. Subclasses supply the annotation factory, the
 * shape control for a viewer, and whether the line width widens the bounds; the factory is created
 * lazily on first request. supports accepts only PDFViewer processors, and it consults
 * checkPermissions only when the document carries access permissions.
 */
package com.rentatix.application.pdf.annotation.modification;

import com.rentatix.application.pdf.PinToolEnvironment;
import com.rentatix.application.tool.CommonTool;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.instrument.modification.ModificationEnvironment;
import com.rentatix.instrument.modification.ShapeStyleRegistry;
import com.rentatix.processor.document.pdf.common.PDFViewer;

import de.obvara.app.activity.common.IComponent;
import de.obvara.pdf.app.annotation.IAnnotationFactory;
import de.obvara.pdf.crypt.IAccessPermissions;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.processor.document.model.IViewer;
import de.obvara.processor.model.IProcessor;
import de.obvara.swt.control.Tooltip;
import de.obvara.swt.edget.shape.ShapeDefinitionEdget;
import de.obvara.tools.category.CategoryRegistry;
import de.obvara.tools.category.ICategory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.ShapeStyle;

import java.util.Map;

import org.eclipse.swt.widgets.Control;

public abstract class AnnotationDefinitionTool extends CommonTool {

	private final IMessageBundle Msg = PACKAGE.Messages; //$NON-NLS-1$

	/**
	 * Lazily filled by getAnnotationFactory.
	 */
	private IAnnotationFactory annotationFactory;

	/**
	 * When false, isPinned reports false whatever the global pin state is.
	 */
	private boolean checkPinned = true;

	/**
	 * Tooltip shown while the tool is pinned; null when none is open, and closeInfo resets it.
	 */
	private Tooltip info;

	protected AnnotationDefinitionTool(IApplicationWindow applicationWindow) {
		super(applicationWindow);
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		// The style is remembered per concrete subclass name, and getDefaultShapeStyle is the
		// fallback passed to the registry.
		ShapeStyle style = ShapeStyleRegistry.get().getStyle(getClass().getName(), getDefaultShapeStyle());
		if (style != null) {
			ModificationEnvironment.get().setShapeStyle(getApplicationWindow(), style);
		}
	}

	@Override
	protected void basicStop() {
		// Saved before closeInfo and super.basicStop, so the style the window has at the moment of
		// stopping is what the next start restores.
		ShapeStyleRegistry.get().setStyle(getClass().getName(), getShapeStyle());
		closeInfo();
		super.basicStop();
	}

	public boolean beforeAnnotationCreated(Map params,
			IViewer documentProcessor) {
		// Hook: returning false makes the session cancel instead of creating the annotation. The
		// default always permits.
		return true;
	}

	/**
	 * Perform the access permission check.<br>
	 * <br>
	 * This is called by {@link #supports(IProcessor)} if the document has {@link IAccessPermissions}.
	 * 
	 * @param permissions
	 * @return If this tool is applicable
	 */
	protected boolean checkPermissions(IAccessPermissions permissions) {
		return true;
	}

	protected void closeInfo() {
		if (info != null) {
			info.close();
			info = null;
		}
	}

	/**
	 * General method to create an annotation factory when {@link #getAnnotationFactory()} is called.
	 */
	protected abstract IAnnotationFactory createAnnotationFactory();

	abstract public ShapeDefinitionEdget createShapeControl(IViewer viewer);

	/**
	 * @return the annotationFactory
	 */
	public IAnnotationFactory getAnnotationFactory() {
		// The factory is created once per tool. If createAnnotationFactory returns null, it is
		// retried on every call.
		if (annotationFactory == null) {
			annotationFactory = createAnnotationFactory();
		}
		return annotationFactory;
	}

	/**
	 * @see CommonTool#getCategory()
	 */
	public ICategory getCategory() {
		// All tools of this kind fall in the "creation" category.
		return CategoryRegistry.get().lookupCategory("creation"); //$NON-NLS-1$
	}

	public String getCreationLabel() {
		return Msg.getString("AnnotationDefinitionTool.SynchLabelCreateObject", new Object[] { getObjectLabel() }); //$NON-NLS-1$
	}

	/**
	 * General method to deliver the default shape style used by this tool.
	 */
	protected ShapeStyle getDefaultShapeStyle() {
		return new ShapeStyle();
	}

	/**
	 * This label comes to the label of the modify synch point.
	 */
	protected String getObjectLabel() {
		return Msg.getString("AnnotationDefinitionTool.ObjectLabel", new Object[0]); //$NON-NLS-1$
	}

	public ShapeStyle getShapeStyle() {
		return ModificationEnvironment.get().getShapeStyle(getApplicationWindow());
	}

	public abstract boolean isAddLineWidth();

	public boolean isCheckPinned() {
		return checkPinned;
	}

	public boolean isPinned() {
		// True only when both this tool's flag and the global pin state are true.
		return isCheckPinned() && PinToolEnvironment.get().isPinned();
	}

	/**
	 * @param checkPinned
	 *            the checkPinned to set
	 */
	public void setCheckPinned(boolean checkPinned) {
		this.checkPinned = checkPinned;
	}

	public void showInfo() {
		// Only one tooltip is open at a time; calls while one is showing do nothing.
		if (info != null) {
			return;
		}
		IComponent component = (IComponent) getApplicationWindow().getComponent();
		// The tooltip is attached to the window component's native control.
		info = new Tooltip((Control) component.getImpl(), Msg.getString("AnnotationDefinitionTool.InfoPinActive", new Object[0]), true, 0); //$NON-NLS-1$
	}

	public boolean supports(IProcessor processor) {
		if (!(processor instanceof PDFViewer)) {
			return false;
		}
		IDocumentProcessor pdfProcessor = (IDocumentProcessor) processor;
		// Reached only for PDFViewer processors, whose document implementation is cast to
		// PDDocument here.
		PDDocument doc = (PDDocument) pdfProcessor.getDocument().getImpl();
		IAccessPermissions accessPermissions = doc.getAccessPermissions();
		// A document without access permissions accepts the tool without asking checkPermissions.
		if (accessPermissions == null) {
			return true;
		}
		return checkPermissions(accessPermissions);
	}

}
