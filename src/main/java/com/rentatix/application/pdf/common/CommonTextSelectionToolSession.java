package com.rentatix.application.pdf.common;

import com.rentatix.application.tool.CommonTool;
import com.rentatix.application.tool.CommonToolSession;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.ui.ListSelection;

import de.obvara.app.activity.common.IComponent;
import de.obvara.pdf.app.text.FullLayoutProvider;
import de.obvara.pdf.app.text.TextSelector;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.rendering.page.IPageRenderingExceptionHandler;
import de.obvara.pdf.tools.kernel.PDFGeometryTools;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.tools.message.IMessageBundle;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This session allows for marking of text
 */
public class CommonTextSelectionToolSession extends CommonToolSession {

	/**
	 * Attribute key for the selected characters.
	 */
	final protected static Object ATTR_CHARACTERS = "characters"; //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The internal map from page index to the text selection on that page.
	 */
	private final Map pageSelections = new TreeMap();

	/**
	 * The edget marking the selected text elements
	 */
	private TextMarkerEdget marker;

	/**
	 * The selector component that allows for text selection
	 */
	private TextSelector selector;

	/**
	 * The x coordinate where the selection started
	 */
	private float x0;
	/**
	 * The y coordinate where the selection started
	 */
	private float y0;
	/**
	 * Constructor for a <code>CommonTextSelectionToolSession</code>.
	 * 
	 * @param tool the <code>CommonTool</code> to use.
	 * @param viewer the <code>IViewer</code> this session works on.
	 */
	public CommonTextSelectionToolSession(CommonTool tool, IViewer viewer) {
		super(tool, viewer);
	}

	/**
     * Handle the left mouse button press.
     * 
     * @param event
     */
    protected void basicMousePressed(EdgetEvent event) {
    	// first click starts selection
    }

    /**
     * Handle the left mouse button release.
     * 
     * @param event
     */
    protected void basicMouseReleased(EdgetEvent event) {
    	// last click ends selection
    }

	protected String getCursorActiveID() {
		return "cursors/beam"; //$NON-NLS-1$
	}

	protected String getCursorInactiveID() {
		return "cursors/arrow"; //$NON-NLS-1$
	}

	public IPageRenderingExceptionHandler getExceptionHandler() {
		return null;
	}

	/**
	 * The Selection state for the current page
	 */
	protected ISelection getPageSelection() {
		return getPageSelection(getPDFViewer().getCurrentPage().getImpl());
	}

	/**
	 * The selection state for the given page
	 * @param page
	 */
	protected ISelection getPageSelection(PDPage page) {
		// Pages are looked up by node index, so a selection is bound to a position in the tree,
		// not to a page object.
		return (ISelection) pageSelections.get(new Integer(page.getNodeIndex()));
	}

	/**
	 * A map of selections
	 */
	protected Map getPageSelections() {
		return pageSelections;
	}

	/**
	 * Return the current pdf viewer.
	 */
	protected AbstractPDFViewer getPDFViewer() {
		return (AbstractPDFViewer) getViewer();
	}

	/**
	 * @param page
	 * @return The normalized rotation of the page.
	 */
	protected int getRotation(PDPage page) {
		return PDFGeometryTools.normalizeRotate(page.getRotate());
	}

	protected void onMouseDown(EdgetEvent event) {
    	// The event is consumed before the popup check, so even a popup click doesn't reach other
    	// handlers.
    	event.consume();
    	if (event.isPopupEvent()) {
    		return;
    	}
    	((IComponent) ((IViewPart) getViewer()).getComponent()).setCursor(getCursorActiveID());
        // shift extends the current selection
        if (event.isShiftDown()) {
        	update(event);
        	
        } else {
        	// a new selection is started
            basicMousePressed(event);
            // All pages' selections are cleared, not only the current one, when a selection starts
            // without Shift.
            pageSelections.clear();
            marker.invalidateHotSpot();
    		// The start point is kept only on a plain press; a Shift press extends from the
    		// earlier start point.
    		x0 = (float)event.x;
    		y0 = (float)event.y;
        }
	}

    protected void onMouseMoveDown(EdgetEvent event) {
    	if (event.isPopupEvent()) {
    		return;
    	}
		event.consume();
		
		update(event);
    }

    protected void onMouseUp(EdgetEvent event) {
    	event.consume();
    	((IComponent) ((IViewPart) getViewer()).getComponent()).setCursor(getCursorInactiveID());
        basicMouseReleased(event);
    }

	public void setExceptionHandler(IPageRenderingExceptionHandler handler) {
	}

	/**
	 * Put the given selection for the page
	 * @param page
	 */
	protected void setPageSelection(PDPage page, ISelection selection) {
		pageSelections.put(new Integer(page.getNodeIndex()), selection);
	}

	@Override
	public void start() {
		super.start();
		selector = new TextSelector((PDDocument) getViewer().getDocument().getImpl());
		selector.setLayoutProvider(FullLayoutProvider.INSTANCE);
		marker = new TextMarkerEdget(getCanvas(), this);
	}

	@Override
	public void stop() {
		// start must have run before stop, since marker is created there.
		marker.dispose();
		selector = null;
		super.stop();
	}

	/**
	 * Handle drag events by updating the current selection
	 * @param event
	 */
	protected void update(EdgetEvent event) {
		ISelection selection = null;
		double x0_ = x0;
		double y0_ = y0;
		double x1_ = event.x;
		double y1_ = event.y;
		// A zero width or height is widened by 1 so the selector never gets a degenerate
		// rectangle; for example a click at (40,40) searches (40,40)-(41,41).
		if (x0_ == x1_) {
			x1_ += 1.0;
		}
		if (y0_ == y1_) {
			y1_ += 1.0;
		}
		PDPage page = ((PDFViewerPage) getPDFViewer().getCurrentPage()).getImpl();
		List chars;
		// With Alt held, only elements fully inside the rectangle are taken; otherwise the
		// selection follows the text flow between the two points.
		if (event.isAltDown()) {
			chars = selector.getElementsWithin(page, x0_, y0_, x1_, y1_);
		} else {
			chars = selector.getElementsFloating(page, x0_, y0_, x1_, y1_);
		}
		ISelection pageSelection = getPageSelection(page);
		selection = new ListSelection(chars);
		if (pageSelection == null) {
			// first selection on this page
			setPageSelection(page, selection);
			marker.invalidateHotSpot();
		} else {
			// The marker is only invalidated when the selection really changed, which avoids
			// repaints during drags that change nothing.
			if(!pageSelection.equals(selection)) {
				// update selection
				setPageSelection(page, selection);
				marker.invalidateHotSpot();
			}
		}
	}
	
}
