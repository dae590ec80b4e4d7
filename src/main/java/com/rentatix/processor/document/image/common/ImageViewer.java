/*
 * Viewer for image documents that adds a drop target and a selection to the abstract image viewer.
 * The drop target is created with the viewer, bound to the canvas once the component is created,
 * and disposed when the edit is disposed. The selection is cleared on stop and announced through
 * an attribute changed event when set.
 */
package com.rentatix.processor.document.image.common;

import com.rentatix.claptz.application.ui.IDropSupport;
import com.rentatix.claptz.application.ui.IDropTarget;
import com.rentatix.claptz.application.ui.swt.dnd.SWTDropTarget;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.ui.ISelectionSupport;
import com.rentatix.document.image.ImageDocument;

import de.obvara.app.activity.common.IComponent;
import de.obvara.cwt.image.IImageContainer;
import de.obvara.document.model.IDocument;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

public class ImageViewer extends AbstractImageViewer<ImageDocument, IImageContainer> implements ISelectionSupport,
		IDropSupport {
	private static final ILogger Log = PACKAGE.Log;

	private SWTDropTarget dropTarget;

	private ISelection selection;

	protected ImageViewer(IFactory factory, ImageDocument document) {
		super(factory, document);
		dropTarget = new SWTDropTarget(this);
	}

	protected void basicSetSelection(ISelection selection) {
		this.selection = selection;
	}

	@Override
	protected synchronized void basicStop() throws Exception {
		super.basicStop();
		selection = null;
	}

	@Override
	public void createComponent(IComponent parent) {
		super.createComponent(parent);
		// The drop target is bound only after the superclass setup has run.
		dropTarget.initialize(canvas);
	}

	public IDropTarget getDropTarget() {
		return dropTarget;
	}

	public ISelection getSelection() {
		return selection;
	}

	@Override
	protected void onGEditDispose() {
		super.onGEditDispose();
		dropTarget.dispose();
	}

	public final void setSelection(ISelection selection) {
		// Selections are compared by reference, so an equal but distinct selection object still
		// fires an event.
		if (this.selection == selection) {
			return;
		}
		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE, "selection = " + selection); //$NON-NLS-1$
		}
		basicSetSelection(selection);
		// The event carries null old and new values, so listeners must read getSelection to learn
		// the new one; because this method is final, subclasses change how the selection is stored
		// through basicSetSelection.
		triggerEvent(new AttributeChangedEvent(this, "selection", null, null)); //$NON-NLS-1$
	}
}
