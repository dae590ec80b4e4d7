package com.rentatix.application.pdf.annotation.kernel;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.viewer.model.PageEvent;

import java.util.Map;

/**
 * The interactive behaviour of one annotation type (links, form fields ...) in a viewer: it
 * reacts to the user's input on its annotations and to their pages becoming visible, and may
 * draw extra decoration.
 */
@SuppressWarnings("rawtypes")
public interface IAnnotationHandler {

	/**
	 * The annotation subtype handled (/Link, /Widget ...).
	 */
	public COSName getAnnotationType();

	/**
	 * The context gives the registry this handler belongs to.
	 */
	public void initialize(IAnnotationHandlerContext context);

	/**
	 * In the edit session, key and drag events reach only the handler of the active annotation.
	 */
	public void keyPressed(EdgetEvent event, PDAnnotation annotation);

	public void keyReleased(EdgetEvent event, PDAnnotation annotation);

	public void mouseDragged(EdgetEvent event, PDAnnotation annotation);

	/**
	 * Entered and exited follow the hovered annotation; the previous one is always exited before
	 * the next is entered.
	 */
	public void mouseEntered(EdgetEvent event, PDAnnotation annotation);

	public void mouseExited(EdgetEvent event, PDAnnotation annotation);

	public void mousePressed(EdgetEvent event, PDAnnotation annotation);

	public void mouseReleased(EdgetEvent event, PDAnnotation annotation);

	/**
	 * Page events are sent to this handler once for each of its annotations on the page.
	 */
	public void pageClose(PageEvent event, PDAnnotation annotation);

	public void pageInvisible(PageEvent event, PDAnnotation annotation);

	public void pageOpen(PageEvent event, PDAnnotation annotation);

	public void pageVisible(PageEvent event, PDAnnotation annotation);

	/**
	 * Draws the handler's decoration of the annotation (after the page content).
	 */
	public void renderAnnotation(PDAnnotation annotation, Map options, IGraphicsContext context);

	/**
	 * Gives the annotation the input focus in the viewer, or takes it away.
	 */
	public void setFocus(IViewer viewer, PDAnnotation annotation, boolean focus);

}
