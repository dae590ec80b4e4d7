/*
 * Contributes a paste action to a PDF viewer page's context: it reads an annotation array from the
 * system clipboard, adds each annotation to a target page, can shift the group so its anchor
 * corner lands at the click location, wraps positions back into the media box and selects the
 * result. PageAction ties enablement to mayPaste and execution to doPaste, and each reads the
 * clipboard fresh. lookupAnnotationDesigner is the shared filter: an annotation without a designer
 * blocks paste in mayPaste but is only skipped in doPaste. All changes of one paste share an undo
 * synchpoint that is rolled back when a designer throws.
 */
package com.rentatix.application.pdf.annotation.modification;

import com.rentatix.application.contribution.CommonWidgetDefinitionsFactory;
import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.application.pdf.annotation.kernel.AnnotationTransfer;
import com.rentatix.application.pdf.annotation.tool.AnnotationToolTools;
import com.rentatix.application.pdf.common.AbstractPDFViewer;
import com.rentatix.application.pdf.common.PDFViewerPage;
import com.rentatix.application.pdf.undo.DocumentSession;
import com.rentatix.application.pdf.undo.Synchpoint;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.ui.ISelectionSupport;
import com.rentatix.claptz.common.ui.ListSelection;
import com.rentatix.claptz.common.ui.SelectionTools;
import com.rentatix.claptz.common.widget.WidgetDefinitionBuilder;
import com.rentatix.processor.document.pdf.common.PDFViewer;

import de.obvara.app.activity.common.IComponent;
import de.obvara.pdf.app.design.AnnotationDesignerException;
import de.obvara.pdf.app.design.AnnotationDesignerRegistry;
import de.obvara.pdf.app.design.IAnnotationDesigner;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.deprecated.PDFGeometryTools;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.action.Action;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.geometry.GeometryTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Control;

public class WDPDPageContext extends CommonWidgetDefinitionsFactory {

	/**
	 * One action class serves every command id; the id given at construction selects what perform
	 * does.
	 */
	private class PageAction extends Action {

		public PageAction(String actionId) {
			super(actionId, WDPDPageContext.this);
		}

		@Override
		public boolean isEnabled(IFunctorCall functorCall) {
			// Enablement is recomputed from the current clipboard on each call, so the action
			// follows changes in clipboard content.
			IViewer processor = (IViewer) WidgetContributionTools
					.getProcessor(functorCall);
			ISelection selection = WidgetContributionTools
					.getSelection(functorCall);
			return mayPaste(selection, processor);
		}

		@Override
		public Object perform(IFunctorCall functorCall) {
			IViewer processor = (IViewer) WidgetContributionTools
					.getProcessor(functorCall);
			ISelection selection = WidgetContributionTools
					.getSelection(functorCall);
			Point2D location = WidgetContributionTools
					.getLocation(functorCall);

			// Only the paste id does work; any other id, or a null id, returns null without
			// effect.
			String id = getId();
			if (id == null) {
				return null;
			}
			if (id.equals(CMD_PASTE)) {
				doPaste(selection, processor, location);
			}
			return null;
		}

	}

	protected static final String CMD_PASTE = "paste";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Wraps each annotation's minimum corner into the media box of the viewer's current page by
	 * shifting whole box widths or heights, then writes the rectangle back through its designer.
	 * Example: with a media box x range of 0 to 612, minX -100 becomes 512 and minX 700 becomes
	 * 88. Only the minimum corner is tested, so a wrapped rectangle can still extend past the max
	 * edge.
	 */
	protected void checkConstraints(List children, IViewer viewer) {
		PDPage page = (PDPage) ((PDFViewerPage) ((AbstractPDFViewer) viewer)
				.getCurrentPage()).getImpl();
		for (Iterator it = children.iterator(); it.hasNext();) {
			PDAnnotation annot = (PDAnnotation) it.next();
			Rectangle2D rect = annot.getRectangle().toNormalizedRectangle();
			Rectangle2D mbox = page.getMediaBox().toNormalizedRectangle();
			// check x
			while (rect.getMinX() < mbox.getMinX()) {
				rect.setRect(new Rectangle2D.Double(rect.getMinX()
						+ mbox.getWidth(), rect.getMinY(), rect.getWidth(), rect
						.getHeight()));
			}
			while (rect.getMinX() > mbox.getMaxX()) {
				rect.setRect(new Rectangle2D.Double(rect.getMinX()
						- mbox.getWidth(), rect.getMinY(), rect.getWidth(), rect
						.getHeight()));
			}
			// check y
			while (rect.getMinY() < mbox.getMinY()) {
				rect.setRect(new Rectangle2D.Double(rect.getMinX(), rect
						.getMinY()
						+ mbox.getHeight(), rect.getWidth(), rect.getHeight()));
			}
			while (rect.getMinY() > mbox.getMaxY()) {
				rect.setRect(new Rectangle2D.Double(rect.getMinX(), rect
						.getMinY()
						- mbox.getHeight(), rect.getWidth(), rect.getHeight()));
			}
			// The wrapped rectangle is computed for every annotation, but only annotations with a
			// designer have it written back; the others keep their position.
			IAnnotationDesigner designer = lookupAnnotationDesigner(annot,
					viewer);
			if (designer == null) {
				continue;
			}
			designer.setRect(annot, new CDSRectangle(rect).normalize());
		}

	}

	@Override
	protected void declareActions(IActionRegistry consoleActionRegistry) {
		PageAction action = new PageAction(CMD_PASTE);
		action.setLabel(Msg.getMessage("WDPDPageContext.ActionLabelPaste"));
		consoleActionRegistry.registerAction(action);
	}

	@Override
	protected void declareWidgetDefinitionsPopup(WidgetDefinitionBuilder builder) {
		super.declareWidgetDefinitionsPopup(builder);
		{
			builder.startGroup("top", "flat; separator");
			{
				// The paste trigger's group is visible according to a selection test on PDPage
				// with bounds 1 and 1.
				builder.startGroup(null, "flat; separator").setValue(
						"visible", isSelection(PDPage.class, 1, 1));
				{
					builder.createTrigger("paste");
				}
				builder.endGroup();
			}
			builder.endGroup(); // 'top'
		}
	}

	@Override
	protected void declareWidgetDefinitionsShortcuts(
			WidgetDefinitionBuilder builder) {
		super.declareWidgetDefinitionsShortcuts(builder);
		{
			// Ctrl+V maps to the same paste id registered in declareActions, so the key and the
			// popup share PageAction's enablement and behaviour.
			builder.createShortcut("paste", "Ctrl+V");
		}
	}

	/**
	 * Expects the clipboard to hold an annotation array, as mayPaste checks through
	 * PageAction.isEnabled; a non-null location is used in the same coordinate space as the page's
	 * user coordinates.
	 */
	protected void doPaste(ISelection selection, IViewer viewer, Point2D location) {
		Control control = (Control) ((IComponent) ((IViewPart) viewer)
				.getComponent()).getImpl();
		Clipboard clipboard = new Clipboard(control.getDisplay());
		Object transfer = clipboard.getContents(AnnotationTransfer
				.getInstance());
		// The SWT Clipboard holds native resources, so it is disposed right after the single read.
		clipboard.dispose();
		PDPage page = null;
		// A selection of exactly one page makes that page the target; any other selection falls
		// back to the viewer's current page.
		if (SelectionTools.hasType(selection, PDPage.class)
				&& (selection.getSize() == 1)) {
			page = (PDPage) selection.getFirstElement();
		} else {
			page = (PDPage) (((PDFViewerPage) ((AbstractPDFViewer) viewer)
					.getCurrentPage()).getImpl());
		}
		PDAnnotation[] annots = (PDAnnotation[]) transfer;
		// The synchpoint is taken before any annotation is added, so a rollback covers every
		// change this paste makes after it.
		Synchpoint synchpoint = DocumentSession.get(page.cosGetDoc())
				.synchpoint(viewer,
						Msg.getString("WDPDPageContext.SynchLabelPaste"));
		try {
			java.awt.geom.Rectangle2D allRect = null;
			List children = new ArrayList();
			for (int i = 0; i < annots.length; i++) {
				PDAnnotation annot = annots[i];
				IAnnotationDesigner designer = lookupAnnotationDesigner(annot,
						viewer);
				if (designer == null) {
					continue;
				}
				// addTransferable returns the annotation placed on the page, and that instance is
				// the one measured, moved and selected.
				annot = designer.addTransferable(annot, page);
				java.awt.geom.Rectangle2D rect = annot.getRectangle()
						.toNormalizedRectangle();
				// allRect accumulates the union of all added rectangles. Example: (10,10,20,20)
				// and (50,40,10,10) give (10,10,50,40).
				if (allRect == null) {
					allRect = (java.awt.geom.Rectangle2D) rect.clone();
				} else {
					allRect = allRect.createUnion(rect);
				}
				children.add(annot);
			}
			// With no annotation added allRect stays null, so nothing is moved and only the empty
			// wrap pass and selection follow.
			if ((location != null) && (allRect != null)) {
				moveAnnotations(children, viewer, location, allRect);
			}
			// Wrapping runs after the move so annotations shifted off the page are brought back
			// inside the media box.
			checkConstraints(children, viewer);
			if (viewer instanceof ISelectionSupport) {
				ISelection newSelection = new ListSelection(children);
				((ISelectionSupport) viewer).setSelection(newSelection);
			}
		} catch (AnnotationDesignerException e) {
			// A designer failure undoes the whole paste, not only the failing annotation, and then
			// reports the error.
			synchpoint.rollback();
			Reporter.get().reportError(
					Msg.getString("WDPDPageContext.TitleError"),
					Msg.getString("WDPDPageContext.ErrorPaste"), e, 0);
		}
	}

	protected de.obvara.pdf.app.design.IAnnotationDesigner lookupAnnotationDesigner(
			PDAnnotation annot, IViewer viewer) {
		// In edit mode only markup annotations are accepted; other annotations get no designer,
		// which makes mayPaste refuse and doPaste skip them. Otherwise the designer is looked up
		// by the annotation's subtype.
		if (AnnotationToolTools.isEditMode(viewer)
				&& !annot.isMarkupAnnotation()) {
			return null;
		}
		return AnnotationDesignerRegistry.get().lookupAnnotationDesigner(
				annot.cosGetSubtype());
	}

	protected boolean mayPaste(ISelection selection, IViewer viewer) {
		Control control = (Control) ((IComponent) ((IViewPart) viewer)
				.getComponent()).getImpl();
		Clipboard clipboard = new Clipboard(control.getDisplay());
		Object transfer = clipboard.getContents(AnnotationTransfer
				.getInstance());
		clipboard.dispose();
		// Paste is enabled only when the clipboard holds a non-empty annotation array and every
		// element has a designer; one unsupported annotation disables the whole paste.
		if (transfer == null) {
			return false;
		}
		PDAnnotation[] annots = (PDAnnotation[]) transfer;
		if (annots.length == 0) {
			return false;
		}
		for (int i = 0; i < annots.length; i++) {
			IAnnotationDesigner designer = lookupAnnotationDesigner(annots[i],
					viewer);
			if (designer == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Shifts every annotation by one common offset so the union's anchor corner moves to location.
	 */
	protected void moveAnnotations(List children, IViewer viewer,
			Point2D location, Rectangle2D allRect) {
		PDPage page = (PDPage) (((PDFViewerPage) ((AbstractPDFViewer) viewer)
				.getCurrentPage()).getImpl());
		// The anchor is the corner of allRect with the smallest device coordinates under the
		// page's user-to-device transform at scale 1.0 over its crop box; it is mapped back to
		// user space so it can be compared with location.
		AffineTransform transform = new AffineTransform();
		PDFGeometryTools.applyUSRtoDS(transform, page, page.getCropBox()
				.toNormalizedRectangle(), 1.0);
		Rectangle2D screenRect = (Rectangle2D) allRect.clone();
		GeometryTools.transformRect(transform, screenRect);
		Point2D screen = new Point2D.Double(screenRect.getMinX(), screenRect
				.getMinY());
		Point2D user = null;
		try {
			user = transform.inverseTransform(screen, null);
		} catch (NoninvertibleTransformException e) {
			e.printStackTrace();
		}
		AffineTransform offset = new AffineTransform();
		// Example: an anchor of (100,200) and a location of (300,250) give an offset of (200,50),
		// which is added to each rectangle.
		offset.translate(location.getX() - user.getX(), location.getY()
				- user.getY());
		for (Iterator it = children.iterator(); it.hasNext();) {
			PDAnnotation annot = (PDAnnotation) it.next();
			java.awt.geom.Rectangle2D rect = annot.getRectangle()
					.toNormalizedRectangle();
			GeometryTools.transformRect(offset, rect);
			IAnnotationDesigner designer = lookupAnnotationDesigner(annot,
					viewer);
			if (designer == null) {
				continue;
			}
			designer.setRect(annot, new CDSRectangle(rect).normalize());
		}
	}

	@Override
	public boolean supports(Object selection, Object selectionPolicy) {
		// The contribution applies only when the selection object is a PDFViewer; selectionPolicy
		// is not used.
		return selection instanceof PDFViewer;
	}
}
