/*
 * Provides layout commands for elements in a PDF viewer: nudging with the arrow keys, aligning and
 * resizing to a reference element, spreading evenly, and centring on the page. declareActions
 * registers one LayoutAction per command id, and the popup and shortcut declarations bind those
 * ids to menu entries and arrow keys. LayoutAction.isEnabled and perform dispatch on the id to the
 * do* methods and rectMove. Each of those sets a synchpoint, reads every selected element's
 * rectangle through getRectangle, changes it, writes it back through setRectangle, then redraws
 * the viewer component if it has one. Annotation rectangles are converted between user space and
 * device space on the way in and out, so all arithmetic happens in one space.
 */
package com.rentatix.instrument.modification;

import com.rentatix.application.contribution.CommonWidgetDefinitionsFactory;
import com.rentatix.application.contribution.FeatureContributionTools;
import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.application.pdf.common.AbstractPDFViewer;
import com.rentatix.application.pdf.common.PDFViewerPage;
import com.rentatix.application.pdf.undo.DocumentSession;
import com.rentatix.application.pdf.undo.Synchpoint;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.widget.WidgetDefinitionBuilder;
import com.rentatix.processor.document.pdf.common.PDFViewer;

import de.obvara.app.activity.common.IComponent;
import de.obvara.pdf.deprecated.PDFGeometryTools;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAnnotationTools;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.action.Action;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.geometry.GeometryTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.IMethodHandler;
import de.obvara.tools.reflect.MethodException;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Overrides the factory's action, popup and shortcut hooks. The CMD_* strings serve as action ids,
 * as popup trigger keys and as shortcut keys, so renaming one changes all three bindings.
 */
public class WDLayoutContext extends CommonWidgetDefinitionsFactory {
	/**
	 * The plain move ids shift the selection by GRID_SIZE, and the ids ending in 1 shift it by one
	 * unit, as dispatched in LayoutAction.perform.
	 */
	public static final String CMD_LEFT = "left"; //$NON-NLS-1$

	public static final String CMD_LEFT_1 = "left1"; //$NON-NLS-1$

	public static final String CMD_RIGHT = "right"; //$NON-NLS-1$

	public static final String CMD_RIGHT_1 = "right1"; //$NON-NLS-1$

	public static final String CMD_UP = "up"; //$NON-NLS-1$

	public static final String CMD_UP_1 = "up1"; //$NON-NLS-1$

	public static final String CMD_DOWN = "down"; //$NON-NLS-1$

	public static final String CMD_DOWN_1 = "down1"; //$NON-NLS-1$

	/**
	 * The align and equal-size ids are enabled only when more than one element is selected and the
	 * viewer's active element is among them.
	 */
	public static final String CMD_ALIGN_LEFT = "alignLeft"; //$NON-NLS-1$

	public static final String CMD_ALIGN_RIGHT = "alignRight"; //$NON-NLS-1$

	public static final String CMD_ALIGN_TOP = "alignTop"; //$NON-NLS-1$

	public static final String CMD_ALIGN_BOTTOM = "alignBottom"; //$NON-NLS-1$

	public static final String CMD_ALIGN_VERTICAL = "alignVertical"; //$NON-NLS-1$

	public static final String CMD_ALIGN_HORIZONTAL = "alignHorizontal"; //$NON-NLS-1$

	public static final String CMD_EQUAL_WIDTH = "equalWidth"; //$NON-NLS-1$

	public static final String CMD_EQUAL_HEIGHT = "equalHeight"; //$NON-NLS-1$

	public static final String CMD_EQUAL_SIZE = "equalSize"; //$NON-NLS-1$

	/**
	 * The spread ids need more than two selected elements, because the first and last elements
	 * stay fixed.
	 */
	public static final String CMD_SPREAD_HORIZONTAL = "spreadHorizontal"; //$NON-NLS-1$

	public static final String CMD_SPREAD_VERTICAL = "spreadVertical"; //$NON-NLS-1$

	/**
	 * The centre ids only need every selected element to have layout support, so a single element
	 * can be centred.
	 */
	public static final String CMD_CENTER_HORIZONTAL = "centerHorizontal"; //$NON-NLS-1$

	public static final String CMD_CENTER_VERTICAL = "centerVertical"; //$NON-NLS-1$

	public static final String CMD_CENTER_BOTH = "centerBoth"; //$NON-NLS-1$

	/**
	 * The bundle supplies both the action labels (getMessage) and the synchpoint labels
	 * (getString).
	 */
	private static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Step size in rectangle units for the plain arrow-key moves. The Ctrl variants move by 1
	 * instead.
	 */
	private static int GRID_SIZE = 10;

	public WDLayoutContext() {
		super();
	}

	/**
	 * Every command id gets its own LayoutAction instance, and that instance later dispatches on
	 * its id. The action id is what the popup triggers and shortcuts refer to.
	 */
	@Override
	protected void declareActions(IActionRegistry actionRegistry) {
		// The move actions get no label. They are bound only to keyboard shortcuts, not to popup
		// entries.
		actionRegistry.registerAction(new LayoutAction(CMD_LEFT));
		actionRegistry.registerAction(new LayoutAction(CMD_LEFT_1));

		actionRegistry.registerAction(new LayoutAction(CMD_RIGHT));
		actionRegistry.registerAction(new LayoutAction(CMD_RIGHT_1));

		actionRegistry.registerAction(new LayoutAction(CMD_UP));
		actionRegistry.registerAction(new LayoutAction(CMD_UP_1));

		actionRegistry.registerAction(new LayoutAction(CMD_DOWN));
		actionRegistry.registerAction(new LayoutAction(CMD_DOWN_1));

		{
			// Each block scopes its own local action variable, so copying a block cannot reuse the
			// previous action by mistake.
			LayoutAction action = new LayoutAction(CMD_ALIGN_LEFT);
			action.setLabel(Msg.getMessage("WDLayoutContext.ActionLabelAlignLeft")); //$NON-NLS-1$
			actionRegistry.registerAction(action);
		}
		{
			LayoutAction action = new LayoutAction(CMD_ALIGN_RIGHT);
			action.setLabel(Msg.getMessage("WDLayoutContext.ActionLabelAlignRight")); //$NON-NLS-1$
			actionRegistry.registerAction(action);
		}
		{
			LayoutAction action = new LayoutAction(CMD_ALIGN_TOP);
			action.setLabel(Msg.getMessage("WDLayoutContext.ActionLabelAlignTop")); //$NON-NLS-1$
			actionRegistry.registerAction(action);
		}
		{
			LayoutAction action = new LayoutAction(CMD_ALIGN_BOTTOM);
			action.setLabel(Msg.getMessage("WDLayoutContext.ActionLabelAlignBottom")); //$NON-NLS-1$
			actionRegistry.registerAction(action);
		}
		{
			LayoutAction action = new LayoutAction(CMD_ALIGN_VERTICAL);
			action.setLabel(Msg.getMessage("WDLayoutContext.ActionLabelAlignVertical")); //$NON-NLS-1$
			actionRegistry.registerAction(action);
		}
		{
			LayoutAction action = new LayoutAction(CMD_ALIGN_HORIZONTAL);
			action.setLabel(Msg.getMessage("WDLayoutContext.ActionLabelAlignHorizontal")); //$NON-NLS-1$
			actionRegistry.registerAction(action);
		}
		{
			LayoutAction action = new LayoutAction(CMD_EQUAL_HEIGHT);
			action
					.setLabel(Msg
							.getMessage("WDLayoutContext.ActionLabelAdjustSizeHeight")); //$NON-NLS-1$
			actionRegistry.registerAction(action);
		}
		{
			LayoutAction action = new LayoutAction(CMD_EQUAL_WIDTH);
			action
					.setLabel(Msg
							.getMessage("WDLayoutContext.ActionLabelAdjustSizeWidth")); //$NON-NLS-1$
			actionRegistry.registerAction(action);
		}
		{
			LayoutAction action = new LayoutAction(CMD_EQUAL_SIZE);
			action
					.setLabel(Msg
							.getMessage("WDLayoutContext.ActionLabelAdjustSizeBoth")); //$NON-NLS-1$
			actionRegistry.registerAction(action);
		}
		{
			LayoutAction action = new LayoutAction(CMD_SPREAD_HORIZONTAL);
			action
					.setLabel(Msg
							.getMessage("WDLayoutContext.ActionLabelSpreadHorizontal")); //$NON-NLS-1$
			actionRegistry.registerAction(action);
		}
		{
			LayoutAction action = new LayoutAction(CMD_SPREAD_VERTICAL);
			action
					.setLabel(Msg
							.getMessage("WDLayoutContext.ActionLabelSpreadVertical")); //$NON-NLS-1$
			actionRegistry.registerAction(action);
		}
		{
			LayoutAction action = new LayoutAction(CMD_CENTER_HORIZONTAL);
			action
					.setLabel(Msg
							.getMessage("WDLayoutContext.ActionLabelCenterHorizontal")); //$NON-NLS-1$
			actionRegistry.registerAction(action);
		}
		{
			LayoutAction action = new LayoutAction(CMD_CENTER_VERTICAL);
			action
					.setLabel(Msg
							.getMessage("WDLayoutContext.ActionLabelCenterVertical")); //$NON-NLS-1$
			actionRegistry.registerAction(action);
		}
		{
			LayoutAction action = new LayoutAction(CMD_CENTER_BOTH);
			action
					.setLabel(Msg
							.getMessage("WDLayoutContext.ActionLabelCenterBoth")); //$NON-NLS-1$
			actionRegistry.registerAction(action);
		}
	}

	/**
	 * Moves each element vertically so its bottom edge equals the reference's maxY. For example,
	 * with a reference maxY of 200 and an element spanning y 50..120, the shift is 200 - 120 = 80.
	 */
	protected void doAlignBottom(
			final ISelection selection,
			final IViewer viewer,
			final Rectangle2D reference) {
		// The synchpoint is set before any rectangle is written, so all the changes below come
		// after it.
		setSynchpoint(
				Msg.getString("WDLayoutContext.SynchLabelAlign"), viewer); //$NON-NLS-1$

		double target = reference.getMaxY();
		for (Object element : selection.getElements()) {
			Rectangle2D rect = getRectangle(element, viewer);
			moveRect(rect, 0, target - rect.getMaxY());
			setRectangle(element, rect, viewer);
		}
		// The cast requires the viewer to be an IViewPart. The redraw is skipped when the view has
		// no component.
		if (((IViewPart) viewer).getComponent() != null) {
			((IComponent) ((IViewPart) viewer).getComponent()).redraw();
		}
	}

	/**
	 * Aligns the vertical midpoints. For example, a reference spanning y 100..200 gives a target
	 * of 150, and an element spanning 0..40 (midpoint 20) moves down by 130.
	 */
	protected void doAlignHorizontal(
			final ISelection selection,
			final IViewer viewer,
			final Rectangle2D reference) {
		setSynchpoint(
				Msg.getString("WDLayoutContext.SynchLabelAlign"), viewer); //$NON-NLS-1$

		double target = (reference.getMinY() + reference.getMaxY()) / 2;
		for (Object element : selection.getElements()) {
			Rectangle2D rect = getRectangle(element, viewer);
			moveRect(rect, 0, target - ((rect.getMinY() + rect.getMaxY()) / 2));
			setRectangle(element, rect, viewer);
		}
		if (((IViewPart) viewer).getComponent() != null) {
			((IComponent) ((IViewPart) viewer).getComponent()).redraw();
		}
	}

	/**
	 * Moves each element horizontally so its minX equals the reference's minX. For example, an
	 * element at x 30 with a target of 10 is shifted by -(30 - 10) = -20.
	 */
	protected void doAlignLeft(
			final ISelection selection,
			final IViewer viewer,
			final Rectangle2D reference) {
		setSynchpoint(
				Msg.getString("WDLayoutContext.SynchLabelAlign"), viewer); //$NON-NLS-1$

		double target = reference.getMinX();
		for (Object element : selection.getElements()) {
			Rectangle2D rect = getRectangle(element, viewer);
			moveRect(rect, -(rect.getMinX() - target), 0);
			setRectangle(element, rect, viewer);
		}
		if (((IViewPart) viewer).getComponent() != null) {
			((IComponent) ((IViewPart) viewer).getComponent()).redraw();
		}
	}

	/**
	 * Aligns the right edges to the reference's maxX. Width and vertical position are unchanged.
	 */
	protected void doAlignRight(
			final ISelection selection,
			final IViewer viewer,
			final Rectangle2D reference) {
		setSynchpoint(
				Msg.getString("WDLayoutContext.SynchLabelAlign"), viewer); //$NON-NLS-1$

		double target = reference.getMaxX();
		for (Object element : selection.getElements()) {
			Rectangle2D rect = getRectangle(element, viewer);
			moveRect(rect, target - rect.getMaxX(), 0);
			setRectangle(element, rect, viewer);
		}
		if (((IViewPart) viewer).getComponent() != null) {
			((IComponent) ((IViewPart) viewer).getComponent()).redraw();
		}
	}

	/**
	 * Aligns the minY edges to the reference's minY, by the same negated-difference shift that
	 * doAlignLeft uses.
	 */
	protected void doAlignTop(
			final ISelection selection,
			final IViewer viewer,
			final Rectangle2D reference) {
		setSynchpoint(
				Msg.getString("WDLayoutContext.SynchLabelAlign"), viewer); //$NON-NLS-1$

		double target = reference.getMinY();
		for (Object element : selection.getElements()) {
			Rectangle2D rect = getRectangle(element, viewer);
			moveRect(rect, 0, -(rect.getMinY() - target));
			setRectangle(element, rect, viewer);
		}
		if (((IViewPart) viewer).getComponent() != null) {
			((IComponent) ((IViewPart) viewer).getComponent()).redraw();
		}
	}

	/**
	 * Aligns the horizontal midpoints. For example, a reference spanning x 0..100 gives a target
	 * of 50, and an element spanning 80..120 (midpoint 100) moves by -50.
	 */
	protected void doAlignVertical(
			final ISelection selection,
			final IViewer viewer,
			final Rectangle2D reference) {
		setSynchpoint(
				Msg.getString("WDLayoutContext.SynchLabelAlign"), viewer); //$NON-NLS-1$

		double target = (reference.getMinX() + reference.getMaxX()) / 2;
		for (Object element : selection.getElements()) {
			Rectangle2D rect = getRectangle(element, viewer);
			moveRect(rect, target - ((rect.getMinX() + rect.getMaxX()) / 2), 0);
			setRectangle(element, rect, viewer);
		}
		if (((IViewPart) viewer).getComponent() != null) {
			((IComponent) ((IViewPart) viewer).getComponent()).redraw();
		}
	}

	/**
	 * Shifts the whole selection by one offset, so the elements keep their relative positions
	 * while the centre of their joint bounds lands on the page centre.
	 */
	protected void doCenterBoth(final ISelection selection, final IViewer viewer) {
		setSynchpoint(Msg
				.getString("WDLayoutContext.SynchLabelCenter"), viewer); //$NON-NLS-1$

		// Union of all selected rectangles, computed by getSelectionRect before anything moves.
		Rectangle2D selection2 = getSelectionRect(selection, viewer);
		Rectangle2D page = getPageRect(viewer);
		double center_x = page.getCenterX();
		double center_y = page.getCenterY();
		// Offsets are narrowed to float here, then widened back to double in moveSelection.
		moveSelection(selection, viewer, (float) (center_x - selection2.getCenterX()),
				(float) (center_y - selection2.getCenterY()));
		if (((IViewPart) viewer).getComponent() != null) {
			((IComponent) ((IViewPart) viewer).getComponent()).redraw();
		}
	}

	/**
	 * For example, with a page centre x of 300 and a selection bounds centre x of 200, every
	 * element moves right by 100. The vertical positions are untouched.
	 */
	protected void doCenterHorizontal(
			final ISelection selection,
			final IViewer viewer) {
		setSynchpoint(Msg
				.getString("WDLayoutContext.SynchLabelCenter"), viewer); //$NON-NLS-1$

		Rectangle2D selection2 = getSelectionRect(selection, viewer);
		Rectangle2D page = getPageRect(viewer);
		moveSelection(selection, viewer, (float) (page.getCenterX()
				- selection2.getCenterX()), 0);
		if (((IViewPart) viewer).getComponent() != null) {
			((IComponent) ((IViewPart) viewer).getComponent()).redraw();
		}
	}

	/**
	 * The vertical counterpart of doCenterHorizontal: only y changes, by page centre y minus
	 * selection centre y.
	 */
	protected void doCenterVertical(
			final ISelection selection,
			final IViewer viewer) {
		setSynchpoint(Msg
				.getString("WDLayoutContext.SynchLabelCenter"), viewer); //$NON-NLS-1$

		Rectangle2D selection2 = getSelectionRect(selection, viewer);
		Rectangle2D page = getPageRect(viewer);
		moveSelection(selection, viewer, 0, (float) (page.getCenterY()
				- selection2.getCenterY()));
		if (((IViewPart) viewer).getComponent() != null) {
			((IComponent) ((IViewPart) viewer).getComponent()).redraw();
		}
	}

	/**
	 * Gives each element the reference's height and keeps its x, y and width. The change is
	 * measured from the rectangle's origin corner, so the opposite edge is the one that moves.
	 */
	protected void doEqualHeight(
			final ISelection selection,
			final IViewer viewer,
			final Rectangle2D refRectangle) {
		setSynchpoint(Msg
				.getString("WDLayoutContext.SynchLabelAdjustSize"), viewer); //$NON-NLS-1$

		double height = refRectangle.getHeight();
		for (Object element : selection.getElements()) {
			Rectangle2D rect = getRectangle(element, viewer);
			rect.setRect(rect.getX(), rect.getY(), rect.getWidth(), height);
			setRectangle(element, rect, viewer);
		}
		if (((IViewPart) viewer).getComponent() != null) {
			((IComponent) ((IViewPart) viewer).getComponent()).redraw();
		}
	}

	/**
	 * Copies both width and height from the reference and keeps each element's origin corner.
	 */
	protected void doEqualSize(
			final ISelection selection,
			final IViewer viewer,
			final Rectangle2D refRectangle) {
		setSynchpoint(Msg
				.getString("WDLayoutContext.SynchLabelAdjustSize"), viewer); //$NON-NLS-1$

		double width = refRectangle.getWidth();
		double height = refRectangle.getHeight();
		for (Object element : selection.getElements()) {
			Rectangle2D rect = getRectangle(element, viewer);
			rect.setRect(rect.getX(), rect.getY(), width, height);
			setRectangle(element, rect, viewer);
		}
		if (((IViewPart) viewer).getComponent() != null) {
			((IComponent) ((IViewPart) viewer).getComponent()).redraw();
		}
	}

	/**
	 * Copies only the width from the reference and keeps each element's origin and height.
	 */
	protected void doEqualWidth(
			final ISelection selection,
			final IViewer viewer,
			final Rectangle2D refRectangle) {
		setSynchpoint(Msg
				.getString("WDLayoutContext.SynchLabelAdjustSize"), viewer); //$NON-NLS-1$

		double width = refRectangle.getWidth();
		for (Object element : selection.getElements()) {
			Rectangle2D rect = getRectangle(element, viewer);
			rect.setRect(rect.getX(), rect.getY(), width, rect.getHeight());
			setRectangle(element, rect, viewer);
		}
		if (((IViewPart) viewer).getComponent() != null) {
			((IComponent) ((IViewPart) viewer).getComponent()).redraw();
		}
	}

	/**
	 * Keeps the leftmost and rightmost elements in place and recentres every element in between on
	 * evenly spaced slots. For example, with four elements spanning x 0..400, delta is 100, so
	 * element 1 is centred at x 150 and element 2 at x 250.
	 */
	protected void doSpreadHorizontal(
			final ISelection selection,
			final IViewer viewer) {

		setSynchpoint(
				Msg.getString("WDLayoutContext.SynchLabelSpread"), viewer); //$NON-NLS-1$

		// The element list returned by the selection is sorted in place by minX. The comparator
		// looks up each rectangle again on every comparison.
		List selected = selection.getElements();
		Collections.sort(selected, new Comparator() {
			public int compare(Object o1, Object o2) {
				Rectangle2D r1 = getRectangle(o1, viewer);
				Rectangle2D r2 = getRectangle(o2, viewer);
				double min1 = r1.getMinX();
				double min2 = r2.getMinX();
				if (min1 < min2) {
					return -1;
				} else {
					if (min1 == min2) {
						return 0;
					} else {
						return 1;
					}
				}
			}
		});
		// first and last won't be moved
		Object first = selected.get(0);
		Object last = selected.get(selected.size() - 1);
		Rectangle2D r_first = getRectangle(first, viewer);
		Rectangle2D r_last = getRectangle(last, viewer);
		double start = r_first.getMinX();
		double end = r_last.getMaxX();
		// The span is divided by the element count, not by the number of gaps, and each middle
		// element is centred at slot i + 0.5.
		double delta = (end - start) / selected.size();
		for (int i = 1; i < selected.size() - 1; i++) {
			Object current = selected.get(i);
			Rectangle2D r_current = getRectangle(current, viewer);
			double target_x = start + delta * (i + 0.5);
			double target_y = r_current.getY();
			// Only x changes: the rectangle's centre is placed on target_x, and y and size are
			// kept.
			r_current.setRect(target_x - r_current.getWidth() / 2, target_y,
					r_current.getWidth(), r_current.getHeight());
			setRectangle(current, r_current, viewer);
		}
		if (((IViewPart) viewer).getComponent() != null) {
			((IComponent) ((IViewPart) viewer).getComponent()).redraw();
		}
	}

	/**
	 * Vertical spread. The elements are sorted by descending maxY, so element 0 has the largest
	 * maxY. The first and last elements stay fixed, and the middle ones are centred on evenly
	 * spaced slots counted down from the first element's maxY.
	 */
	protected void doSpreadVertical(
			final ISelection selection,
			final IViewer viewer) {

		setSynchpoint(
				Msg.getString("WDLayoutContext.SynchLabelSpread"), viewer); //$NON-NLS-1$

		List selected = selection.getElements();
		Collections.sort(selected, new Comparator() {
			public int compare(Object o1, Object o2) {
				Rectangle2D r1 = getRectangle(o1, viewer);
				Rectangle2D r2 = getRectangle(o2, viewer);
				double max1 = r1.getMaxY();
				double max2 = r2.getMaxY();
				if (max1 < max2) {
					return 1;
				} else {
					if (max1 == max2) {
						return 0;
					} else {
						return -1;
					}
				}
			}
		});
		// first and last won't be moved
		Object first = selected.get(0);
		Object last = selected.get(selected.size() - 1);
		Rectangle2D r_first = getRectangle(first, viewer);
		Rectangle2D r_last = getRectangle(last, viewer);
		double start = r_first.getMaxY();
		double end = r_last.getMinY();
		// For example, with a start of 400, an end of 0 and four elements, delta is 100. Element 1
		// then gets target_y = 400 - 150 - h/2, which puts its centre at y 250.
		double delta = (start - end) / selected.size();
		for (int i = 1; i < selected.size() - 1; i++) {
			Object current = selected.get(i);
			Rectangle2D r_current = getRectangle(current, viewer);
			double target_y = start - delta * (i + 0.5)
					- r_current.getHeight() / 2;
			r_current.setRect(r_current.getX(), target_y,
					r_current.getWidth(), r_current.getHeight());
			setRectangle(current, r_current, viewer);
		}
		if (((IViewPart) viewer).getComponent() != null) {
			((IComponent) ((IViewPart) viewer).getComponent()).redraw();
		}
	}

	/**
	 * Returns the current page's media box in device space at scale 1.0. It uses the same
	 * user-to-device transform as getRectangle, so page and annotation rectangles can be compared
	 * directly.
	 */
	protected Rectangle2D getPageRect(final IViewer viewer) {
		// The casts require an AbstractPDFViewer whose current page wraps a PDPage.
		PDPage currentPage = (PDPage) ((PDFViewerPage) ((AbstractPDFViewer) viewer)
				.getCurrentPage()).getImpl();
		Rectangle2D mediaBox = currentPage.getMediaBox()
				.toNormalizedRectangle();
		AffineTransform transform = new AffineTransform();
		PDFGeometryTools.applyUSRtoDS(transform, currentPage, currentPage
				.getCropBox().toNormalizedRectangle(), 1.0);
		// The transformed box may no longer be axis-aligned, so its bounding rectangle is
		// returned.
		Shape shape = transform.createTransformedShape(mediaBox);
		return shape.getBounds2D();
	}

	/**
	 * Returns null when the element has no layout support. Otherwise it returns the support's
	 * rectangle, converted to device space when the element is a PDAnnotation that is attached to
	 * a page.
	 */
	protected Rectangle2D getRectangle(Object element, IViewer viewer) {
		ILayoutSupport support = lookupLayoutFeature(element, viewer);
		if (support == null) {
			return null;
		}
		Rectangle2D result = support.getRectangle(element);
		{
			// annotation rectangles are transformed from user space to device space
			if (element instanceof PDAnnotation) {
				PDPage page = PDAnnotationTools.getPage((PDAnnotation) element);
				if (page != null) {
					AffineTransform transform = new AffineTransform();
					PDFGeometryTools.applyUSRtoDS(transform, page, page
							.getCropBox().toNormalizedRectangle(), 1.0);
					Shape shape = transform.createTransformedShape(result);
					result = shape.getBounds2D();
				}
			}
		}
		return result;
	}

	/**
	 * The reference is the viewer's "activeElement" attribute, used only when it is part of the
	 * selection. Otherwise the result is null, which keeps the align and equal-size actions
	 * disabled.
	 */
	protected Rectangle2D getReferenceRect(
			final ISelection selection,
			final IViewer viewer) {
		Object reference = viewer.getAttribute("activeElement"); //$NON-NLS-1$
		if (reference == null) {
			return null;
		}
		if ((selection != null)
				&& (selection.getElements().contains(reference))) {
			Rectangle2D refRect = getRectangle(reference, viewer);
			return refRect;
		}
		return null;
	}

	/**
	 * Union of all selected rectangles, or null for an empty selection. The first rectangle from
	 * getRectangle becomes the accumulator and is grown in place by Rectangle2D.add.
	 */
	protected Rectangle2D getSelectionRect(
			final ISelection selection,
			final IViewer viewer) {
		Rectangle2D result = null;
		for (Object element : selection.getElements()) {
			Rectangle2D rect = getRectangle(element, viewer);
			if (result == null) {
				result = rect;
			} else {
				result.add(rect);
			}
		}
		return result;
	}

	/**
	 * Looks up the LAYOUT feature for the element in the viewer's context and casts it to
	 * ILayoutSupport. A null result means the element cannot be laid out.
	 */
	protected ILayoutSupport lookupLayoutFeature(Object contextObject, IViewer viewer) {
		return (ILayoutSupport) FeatureContributionTools.lookupFeatureImpl(
				ModificationFeatures.LAYOUT, contextObject, viewer);
	}

	/**
	 * False for a null or empty selection, or as soon as any element lacks layout support. The
	 * enabled check and the popup visibility both rely on this.
	 */
	protected boolean mayLayout(final ISelection selection, IViewer viewer) {
		if ((selection == null) || (selection.getSize() == 0)) {
			return false;
		}
		for (Object element : selection.getElements()) {
			ILayoutSupport support = lookupLayoutFeature(element, viewer);
			if (support == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Shifts the rectangle's origin by x and y, keeps its size, and mutates the passed rectangle.
	 */
	protected void moveRect(Rectangle2D rect, final double x, final double y) {
		rect.setRect(rect.getX() + x, rect.getY() + y, rect.getWidth(), rect
				.getHeight());
	}

	/**
	 * Applies the same offset to every selected element without setting a synchpoint or redrawing.
	 * The centre commands do both around it.
	 */
	protected void moveSelection(
			final ISelection selection,
			final IViewer viewer,
			final double x,
			final double y) {
		for (Object element : selection.getElements()) {
			Rectangle2D rect = getRectangle(element, viewer);
			moveRect(rect, x, y);
			setRectangle(element, rect, viewer);
		}
	}

	/**
	 * Keyboard nudge: sets its own synchpoint and writes a fresh Rectangle2D.Double per element,
	 * offset by x and y with the size kept.
	 */
	protected void rectMove(
			float x,
			float y,
			ISelection selection,
			IViewer viewer) {
		setSynchpoint(Msg.getString("WDLayoutContext.SynchLabelMove"), viewer); //$NON-NLS-1$

		for (Object element : selection.getElements()) {
			Rectangle2D rect = getRectangle(element, viewer);
			setRectangle(element, new Rectangle2D.Double(rect.getX() + x, rect.getY() + y,
					rect.getWidth(), rect.getHeight()), viewer);

		}
		if (((IViewPart) viewer).getComponent() != null) {
			((IComponent) ((IViewPart) viewer).getComponent()).redraw();
		}

	}

	/**
	 * Does nothing when the element has no layout support. For an annotation on a page, it maps
	 * the device-space rectangle back to user space with the inverse of the transform used in
	 * getRectangle, and only then hands it to the support.
	 */
	protected void setRectangle(Object element, Rectangle2D rect, IViewer viewer) {
		ILayoutSupport support = lookupLayoutFeature(element, viewer);
		if (support == null) {
			return;
		}
		// annotation rectangles are transformed back from device space to user space
		if (element instanceof PDAnnotation) {
			PDPage page = PDAnnotationTools.getPage((PDAnnotation) element);
			if (page != null) {
				AffineTransform transform = new AffineTransform();
				PDFGeometryTools.applyUSRtoDS(transform, page, page
						.getCropBox().toNormalizedRectangle(), 1.0);
				GeometryTools.inverseTransformRect(transform, rect);
			}
		}
		support.setRectangle(element, rect);
	}

	/**
	 * Records a synchpoint labelled with the message in the DocumentSession of the document's COS
	 * object. It returns null and records nothing when the viewer's document is not backed by a
	 * PDDocument; the callers proceed either way.
	 */
	protected Synchpoint setSynchpoint(String message, IViewer viewer) {
		if (!(viewer.getDocument().getImpl() instanceof PDDocument)) {
			return null;
		}
		return DocumentSession.get(
				((PDDocument) viewer.getDocument().getImpl()).cosGetDoc())
				.synchpoint(viewer, message);
	}

	/**
	 * Limits this factory to PDFViewer objects. The adapter argument is ignored.
	 */
	public boolean supports(Object object, Object adapter) {
		return (object instanceof PDFViewer);
	}

	/**
	 * Visibility callback for the popup group: reads the selection from the "target" attribute and
	 * the viewer from the "context" attribute, then answers with mayLayout.
	 */
	private IMethodHandler isVisible = new IMethodHandler() {
		public Object invoke(Object object, IArgs args)
				throws MethodException {
			ISelection selection = (ISelection) ((IAttributeSupport) object)
					.getAttribute("target"); //$NON-NLS-1$
			IViewer viewer = (IViewer) ((IAttributeSupport) object)
					.getAttribute("context"); //$NON-NLS-1$
			return mayLayout(selection, viewer);
		}
	};

	/**
	 * Nests the layout entries as additions group, then a separator group whose visibility is
	 * controlled by isVisible, then four labelled submenus. Every startGroup must be matched by an
	 * endGroup.
	 */
	@Override
	protected void declareWidgetDefinitionsPopup(WidgetDefinitionBuilder builder) {
		super.declareWidgetDefinitionsPopup(builder);
		builder.startGroup("additions", "flat; separator"); //$NON-NLS-1$ //$NON-NLS-2$
		builder.startGroup(null, "flat; separator").setValue("visible", isVisible); //$NON-NLS-1$ //$NON-NLS-2$
		{
			builder.startGroup(null, null).setLabel(
					Msg.getMessage("WDLayoutContext.ActionLabelAlign"));//$NON-NLS-1$
			{
				// Separates the edge alignments from the centre alignments inside the Align
				// submenu.
				builder.startGroup(null, "flat; separator");//$NON-NLS-1$
				builder.createTrigger(CMD_ALIGN_LEFT);
				builder.createTrigger(CMD_ALIGN_RIGHT);
				builder.createTrigger(CMD_ALIGN_TOP);
				builder.createTrigger(CMD_ALIGN_BOTTOM);
				builder.endGroup();
				builder.startGroup(null, "flat; separator");//$NON-NLS-1$
				builder.createTrigger(CMD_ALIGN_VERTICAL);
				builder.createTrigger(CMD_ALIGN_HORIZONTAL);
				builder.endGroup();
			}
			builder.endGroup();
			builder.startGroup(null, null).setLabel(
					Msg.getMessage("WDLayoutContext.ActionLabelAdjustSize"));//$NON-NLS-1$
			{
				builder.createTrigger(CMD_EQUAL_WIDTH);
				builder.createTrigger(CMD_EQUAL_HEIGHT);
				builder.createTrigger(CMD_EQUAL_SIZE);

			}
			builder.endGroup();
			builder.startGroup(null, null).setLabel(
					Msg.getMessage("WDLayoutContext.ActionLabelSpread"));//$NON-NLS-1$
			{
				builder.createTrigger(CMD_SPREAD_HORIZONTAL);
				builder.createTrigger(CMD_SPREAD_VERTICAL);
			}
			builder.endGroup();
			builder.startGroup(null, null).setLabel(
					Msg.getMessage("WDLayoutContext.ActionLabelCenter"));//$NON-NLS-1$
			{
				builder.createTrigger(CMD_CENTER_HORIZONTAL);
				builder.createTrigger(CMD_CENTER_VERTICAL);
				builder.createTrigger(CMD_CENTER_BOTH);
			}
			builder.endGroup();

		}
		// These two endGroup calls close the isVisible group and the "additions" group, in that
		// order.
		builder.endGroup();
		builder.endGroup();
	}

	/**
	 * Binds the plain arrow keys to the grid-sized moves and Ctrl+arrow to the one-unit moves.
	 */
	@Override
	protected void declareWidgetDefinitionsShortcuts(
			WidgetDefinitionBuilder builder) {
		super.declareWidgetDefinitionsShortcuts(builder);
		builder.createShortcut(CMD_LEFT, "ARROW_LEFT");//$NON-NLS-1$
		builder.createShortcut(CMD_LEFT_1, "Ctrl+ARROW_LEFT");//$NON-NLS-1$
		builder.createShortcut(CMD_RIGHT, "ARROW_RIGHT");//$NON-NLS-1$
		builder.createShortcut(CMD_RIGHT_1, "Ctrl+ARROW_RIGHT");//$NON-NLS-1$
		builder.createShortcut(CMD_UP, "ARROW_UP");//$NON-NLS-1$
		builder.createShortcut(CMD_UP_1, "Ctrl+ARROW_UP");//$NON-NLS-1$
		builder.createShortcut(CMD_DOWN, "ARROW_DOWN");//$NON-NLS-1$
		builder.createShortcut(CMD_DOWN_1, "Ctrl+ARROW_DOWN");//$NON-NLS-1$

	}

	/**
	 * One action class serves every command and branches on its id. The constructor passes the
	 * enclosing factory as the action's owner.
	 */
	private class LayoutAction extends Action {
		public LayoutAction(String id) {
			super(id, WDLayoutContext.this);
		}

		/**
		 * Reports false whenever mayLayout fails. Beyond that, the align and equal-size ids need
		 * at least two elements and a reference rectangle, and the spread ids need at least three
		 * elements; the move and centre ids need nothing more.
		 */
		@Override
		public boolean isEnabled(IFunctorCall call) {
			IViewer viewer = (IViewer) WidgetContributionTools.getProcessor(call);
			ISelection selection = WidgetContributionTools.getSelection(call);
			if (!mayLayout(selection, viewer)) {
				return false;
			}
			Rectangle2D refRect = getReferenceRect(selection, viewer);
			String id = getId();
			if (id == null) {
				return true;
			} else if (id.equals(CMD_ALIGN_LEFT)) {
				return (selection.getSize() > 1) && (refRect != null);
			} else if (id.equals(CMD_ALIGN_RIGHT)) {
				return (selection.getSize() > 1) && (refRect != null);
			} else if (id.equals(CMD_ALIGN_TOP)) {
				return (selection.getSize() > 1) && (refRect != null);
			} else if (id.equals(CMD_ALIGN_BOTTOM)) {
				return (selection.getSize() > 1) && (refRect != null);
			} else if (id.equals(CMD_ALIGN_VERTICAL)) {
				return (selection.getSize() > 1) && (refRect != null);
			} else if (id.equals(CMD_ALIGN_HORIZONTAL)) {
				return (selection.getSize() > 1) && (refRect != null);
			} else if (id.equals(CMD_EQUAL_WIDTH)) {
				return (selection.getSize() > 1) && (refRect != null);
			} else if (id.equals(CMD_EQUAL_HEIGHT)) {
				return (selection.getSize() > 1) && (refRect != null);
			} else if (id.equals(CMD_EQUAL_SIZE)) {
				return (selection.getSize() > 1) && (refRect != null);
			} else if (id.equals(CMD_SPREAD_HORIZONTAL)) {
				return (selection.getSize() > 2);
			} else if (id.equals(CMD_SPREAD_VERTICAL)) {
				return (selection.getSize() > 2);
			}
			return true;
		}

		/**
		 * Dispatches the id to its do* method or to rectMove and always returns null. The
		 * reference rectangle is computed for every id but passed only to the align and equal-size
		 * methods.
		 */
		@Override
		public Object perform(IFunctorCall call) {
			IViewer viewer = (IViewer) WidgetContributionTools.getProcessor(call);
			ISelection selection = WidgetContributionTools.getSelection(call);
			Rectangle2D refRect = getReferenceRect(selection, viewer);
			String id = getId();
			if (id == null) {
				return null;
			} else if (id.equals(CMD_LEFT)) {
				// The negative x offset moves left. GRID_SIZE of 10 gives a step of -10.
				rectMove(-1 * GRID_SIZE, 0, selection, viewer);
			} else if (id.equals(CMD_LEFT_1)) {
				rectMove(-1, 0, selection, viewer);
			} else if (id.equals(CMD_RIGHT)) {
				rectMove(GRID_SIZE, 0, selection, viewer);
			} else if (id.equals(CMD_RIGHT_1)) {
				rectMove(1, 0, selection, viewer);
			} else if (id.equals(CMD_UP)) {
				rectMove(0, -1 * GRID_SIZE, selection, viewer);
			} else if (id.equals(CMD_UP_1)) {
				rectMove(0, -1, selection, viewer);
			} else if (id.equals(CMD_DOWN)) {
				rectMove(0, GRID_SIZE, selection, viewer);
			} else if (id.equals(CMD_DOWN_1)) {
				rectMove(0, 1, selection, viewer);
			} else if (id.equals(CMD_ALIGN_LEFT)) {
				doAlignLeft(selection, viewer, refRect);
			} else if (id.equals(CMD_ALIGN_RIGHT)) {
				doAlignRight(selection, viewer, refRect);
			} else if (id.equals(CMD_ALIGN_TOP)) {
				doAlignTop(selection, viewer, refRect);
			} else if (id.equals(CMD_ALIGN_BOTTOM)) {
				doAlignBottom(selection, viewer, refRect);
			} else if (id.equals(CMD_ALIGN_VERTICAL)) {
				doAlignVertical(selection, viewer, refRect);
			} else if (id.equals(CMD_ALIGN_HORIZONTAL)) {
				doAlignHorizontal(selection, viewer, refRect);
			} else if (id.equals(CMD_EQUAL_WIDTH)) {
				doEqualWidth(selection, viewer, refRect);
			} else if (id.equals(CMD_EQUAL_HEIGHT)) {
				doEqualHeight(selection, viewer, refRect);
			} else if (id.equals(CMD_EQUAL_SIZE)) {
				doEqualSize(selection, viewer, refRect);
			} else if (id.equals(CMD_SPREAD_HORIZONTAL)) {
				doSpreadHorizontal(selection, viewer);
			} else if (id.equals(CMD_SPREAD_VERTICAL)) {
				doSpreadVertical(selection, viewer);
			} else if (id.equals(CMD_CENTER_HORIZONTAL)) {
				doCenterHorizontal(selection, viewer);
			} else if (id.equals(CMD_CENTER_VERTICAL)) {
				doCenterVertical(selection, viewer);
			} else if (id.equals(CMD_CENTER_BOTH)) {
				doCenterBoth(selection, viewer);
			}
			return null;
		}
	}
}
