package com.rentatix.processor.document.pdf.common;

import com.rentatix.application.pdf.action.kernel.DocumentModuleWatchdog;
import com.rentatix.application.pdf.common.AbstractPDFViewer;
import com.rentatix.claptz.application.ui.IDropSupport;
import com.rentatix.claptz.application.ui.IDropTarget;
import com.rentatix.claptz.application.ui.swt.dnd.SWTDropTarget;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.ui.ISelectionSupport;
import com.rentatix.document.pdf.PACKAGE;
import com.rentatix.document.pdf.PDFDocument;
import com.rentatix.pdf.processor.common.DocumentActionProcessor;

import de.obvara.app.activity.common.IComponent;
import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.ICOSObjectListener;
import de.obvara.pdf.rendering.misc.BorderRenderer;
import de.obvara.pdf.rendering.misc.PageContentRenderer;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * A Viewer for pdf documents
 * <p>
 * The viewer exports its actual selection (#ISelectionSupport) and accepts
 * D&D operations (#IDropSupport).
 */
public class PDFViewer extends AbstractPDFViewer implements
		ISelectionSupport, IDropSupport {

	private ISelection selection;

	/**
	 * Whether the document's open action ran.
	 */
	private boolean documentOpened;

	private com.rentatix.claptz.application.ui.swt.dnd.SWTDropTarget dropTarget;

	public static final String ATTR_SELECTION = "selection"; //$NON-NLS-1$

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * A listener detecting deleted COS elements.
	 */
	private ICOSObjectListener listenCOSObjectChange = new ICOSObjectListener() {

		public void changed(COSObject object, Object keyObject, Object oldValue,
				Object newValue) {
			if (object.isDangling()) {
				// selection became invalid
				setSelection(null);
			}
		}
	};

	protected PDFViewer(IFactory factory, PDFDocument pdfDocument) {
		super(factory, pdfDocument);
		dropTarget = new SWTDropTarget(this);
	}

	/**
	 * A helper method doing the actual state manipulation before the selection
	 * changed event is dispatched to the listeners.
	 */
	protected void basicSetSelection(ISelection newSelection) {
		// Listeners are detached from the old selection before the field changes, so objects that
		// are no longer selected cannot clear the new selection.
		if (getSelection() != null && !getSelection().isEmpty()) {
			for (Object selected : getSelection().getElements()) {
				if (selected instanceof COSBasedObject) {
					((COSBasedObject) selected).cosGetObject()
							.removeObjectListener(listenCOSObjectChange);
				}
			}
		}
		selection = newSelection;
		if (newSelection != null && !newSelection.isEmpty()) {
			for (Object selected : newSelection.getElements()) {
				if (selected instanceof COSBasedObject) {
					((COSBasedObject) selected).cosGetObject()
							.addObjectListener(listenCOSObjectChange);
				}
			}
		}
	}

	protected void basicStart() throws Exception {
		super.basicStart();
		addPageRenderer(new PageContentRenderer());
		addPageRenderer(new BorderRenderer());
		// This requires at least one page; PDFViewerFactory checks for that before it creates the
		// viewer.
		setPage(getPDDocument().getPageTree().getFirstPage());
		DocumentModuleWatchdog.install(getPDDocument());
	}

	/**
	 * The watchdog is uninstalled and the close actions run before the base class stops, while the
	 * document is still available. The selection is cleared last.
	 */
	protected void basicStop() throws Exception {
		DocumentModuleWatchdog.uninstall(getPDDocument());
		DocumentActionProcessor.handleDocumentClose(this);
		super.basicStop();
		selection = null;
	}

	@Override
	public void createComponent(IComponent parent) {
		super.createComponent(parent);
		// The drop target can only be bound once the base class has created the canvas.
		dropTarget.initialize(getCanvas());
	}

	public String getDescription() {
		return getTip();
	}

	/**
	 * @see IDropSupport#getDropTarget()
	 */
	public IDropTarget getDropTarget() {
		return this.dropTarget;
	}

	public String getIconName() {
		return "icons/pdfviewer"; //$NON-NLS-1$
	}

	/**
	 * @return The selection within the viewer canvas or null of no object is
	 *         selected.
	 * @see ISelectionSupport#getSelection()
	 */
	public ISelection getSelection() {
		return selection;
	}

	protected void onGEditDispose() {
		dropTarget.dispose();
		super.onGEditDispose();
	}

	/**
	 * Set the selection on the viewers presentation layer.
	 * <p>
	 * May trigger a ATTR_SELECTION attribute changed event.
	 * 
	 * @param newSelection
	 *            The Selection.
	 */
	public final void setSelection(ISelection newSelection) {
		// An identity check means that setting the same instance again fires no event, while an
		// equal but different selection still fires one.
		if (this.selection == newSelection) {
			return;
		}
		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE, "selection = " + newSelection); //$NON-NLS-1$
		}
		ISelection oldSelection = this.selection;
		basicSetSelection(newSelection);
		AttributeChangedEvent event = new AttributeChangedEvent(this,
				ATTR_SELECTION, oldSelection, this.selection);
		triggerEvent(event);
	}

	protected void triggerTypedPageOpen() {
		// Document open actions run once, before the first page open event is triggered.
		if (!documentOpened) {
			documentOpened = true;
			DocumentActionProcessor.handleDocumentOpen(this);
		}
		super.triggerTypedPageOpen();
	}

}
