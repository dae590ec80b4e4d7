/*
 * Defines the context-menu entries, keyboard shortcuts and actions for cutting, copying,
 * duplicating, deleting and editing properties of selected annotations in a PDF viewer whose
 * window has the annotation tool active. Each command is an AnnotationAction whose id selects both
 * its enablement test and its do-method, while the mayTransfer and mayDesign checks decide
 * enablement and, through method handlers, popup visibility. Modifying commands record an undo
 * synchpoint in the document's session, and the designer registered for each annotation's subtype
 * performs the actual copy, insert, move or delete.
 */
package com.rentatix.application.pdf.annotation.modification;

import com.rentatix.application.contribution.CommonWidgetDefinitionsFactory;
import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.application.pdf.annotation.kernel.AnnotationTransfer;
import com.rentatix.application.pdf.annotation.tool.AnnotationTool;
import com.rentatix.application.pdf.annotation.tool.AnnotationToolTools;
import com.rentatix.application.pdf.undo.DocumentSession;
import com.rentatix.application.pdf.undo.Synchpoint;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.common.properties.PropertiesTools;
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
import de.obvara.pdf.design.IDocumentRightSupport;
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
import de.obvara.tools.reporter.Reporter;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;

public class WDAnnotationContext extends CommonWidgetDefinitionsFactory {

	/**
	 * Command ids serve as the registered action id and the trigger or shortcut name, and
	 * AnnotationAction dispatches on them.
	 */
	public static final String CMD_COPY = "copy";

	public static final String CMD_CUT = "cut";

	public static final String CMD_DELETE = "delete";

	public static final String CMD_DUPLICATE = "duplicate";

	protected static final String CMD_PROPERTIES = "properties";

	/**
	 * Message bundle for action labels, synchpoint labels and error texts.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Visibility handler for widget definitions: it reads the selection from the receiver's
	 * "target" attribute and the viewer from its "context" attribute, then answers with mayDesign.
	 */
	private IMethodHandler mayDesign = new IMethodHandler() {
		@Override
		public Object invoke(Object rcvr, IArgs args) throws MethodException {
			ISelection targets = (ISelection) ((IAttributeSupport) rcvr).getAttribute("target");
			IViewer context = (IViewer) ((IAttributeSupport) rcvr).getAttribute("context");
			return mayDesign(targets, context);
		}
	};

	/**
	 * Same as the handler above but answers with mayTransfer, so entries using it also need
	 * designers that support transfer.
	 */
	private IMethodHandler mayTransfer = new IMethodHandler() {
		@Override
		public Object invoke(Object rcvr, IArgs args) throws MethodException {
			ISelection targets = (ISelection) ((IAttributeSupport) rcvr).getAttribute("target");
			IViewer context = (IViewer) ((IAttributeSupport) rcvr).getAttribute("context");
			return mayTransfer(targets, context);
		}
	};

	@Override
	protected void declareActions(IActionRegistry r) {
		// One AnnotationAction per command; an id given here must match a branch in isEnabled and
		// perform, or the action stays disabled and does nothing.
		AnnotationAction action = new AnnotationAction(CMD_CUT);
		action.setLabel(Msg.getMessage("WDAnnotationContext.ActionLabelCut"));
		r.registerAction(action);

		action = new AnnotationAction(CMD_COPY);
		action.setLabel(Msg.getMessage("WDAnnotationContext.ActionLabelCopy"));
		r.registerAction(action);

		action = new AnnotationAction(CMD_DUPLICATE);
		action.setLabel(Msg.getMessage("WDAnnotationContext.ActionLabelDuplicate"));
		r.registerAction(action);

		action = new AnnotationAction(CMD_DELETE);
		action.setLabel(Msg.getMessage("WDAnnotationContext.ActionLabelDelete"));
		r.registerAction(action);

		action = new AnnotationAction(CMD_PROPERTIES);
		action.setLabel(Msg.getMessage("WDAnnotationContext.ActionLabelProperties"));
		r.registerAction(action);
	}

	@Override
	protected void declareWidgetDefinitionsPopup(WidgetDefinitionBuilder builder) {
		super.declareWidgetDefinitionsPopup(builder);
		// The top group holds the transfer commands; its inner group is shown only when
		// mayTransfer accepts the selection, and delete also needs mayDesign.
		builder.startGroup("top", "separator; flat");
		{
			builder.startGroup(null, "separator; flat").setValue("visible",
					mayTransfer);
			{
				builder.createTrigger(CMD_CUT);
				builder.createTrigger(CMD_COPY);
				builder.createTrigger(CMD_DUPLICATE);
				builder.createTrigger(CMD_DELETE).setValue("visible", mayDesign);
			}
			builder.endGroup();
		}
		builder.endGroup();

		// The properties entry sits in its own group, shown only when mayDesign accepts the
		// selection.
		builder.startGroup("bottom", "separator; flat");
		{
			builder.startGroup(null, "separator; flat").setValue("visible",
					mayDesign);
			{
				builder.createTrigger(CMD_PROPERTIES);
			}
			builder.endGroup();
		}
		builder.endGroup();

	}

	@Override
	protected void declareWidgetDefinitionsShortcuts(WidgetDefinitionBuilder builder) {
		// Properties gets no shortcut; the other four commands are bound here by their ids.
		builder.createShortcut(CMD_CUT, "Ctrl+X");
		builder.createShortcut(CMD_COPY, "Ctrl+C");
		builder.createShortcut(CMD_DUPLICATE, "Ctrl+D");
		builder.createShortcut(CMD_DELETE, "Delete");
	}

	protected void doCopy(ISelection selection, final IViewer context) {
		// Each annotation is turned into transfer data by its own designer, in selection order.
		List<Object> annotations = new ArrayList<Object>();
		for (Object object : selection.getElements()) {
			PDAnnotation annotation = (PDAnnotation) object;
			IAnnotationDesigner designer = lookupAnnotationDesigner(annotation, context);
			final Object transferData = designer.createTransferable(annotation);
			annotations.add(transferData);
		}
		// The collected transfer objects are stored in a PDAnnotation array, so each designer's
		// transferable must be a PDAnnotation for this conversion.
		PDAnnotation[] annotationArray = annotations.toArray(new PDAnnotation[annotations.size()]);
		// we will use it in local annotation transfer
		AnnotationTransfer.getInstance().registerObject(annotationArray);
		// we will (maybe) use it for external clipboard operations
		Control control = (Control) ((IComponent) ((IViewPart) context).getComponent()).getImpl();
		// The SWT clipboard is bound to the display of the viewer's control and is disposed right
		// after its contents are set, as SWT clipboards hold system resources.
		final Clipboard clipboard = new Clipboard(control.getDisplay());
		Transfer[] transferTypes = new Transfer[] { AnnotationTransfer.getInstance() };
		Object[] transferData = new Object[] { annotationArray };
		clipboard.setContents(transferData, transferTypes);
		clipboard.dispose();
	}

	protected void doCut(ISelection selection, final IViewer context) {
		// Copying runs before the synchpoint and the deletion, so the clipboard receives the
		// annotations while they still exist.
		doCopy(selection, context);
		setSynchpoint(Msg.getString("WDAnnotationContext.SynchLabelCut"), context);
		for (Object object : selection.getElements()) {
			PDAnnotation annotation = (PDAnnotation) object;
			IAnnotationDesigner designer = lookupAnnotationDesigner(annotation, context);
			designer.deleteAnnotation(annotation);
		}
		// The selection is cleared because its annotations have just been deleted.
		if (context instanceof ISelectionSupport) {
			((ISelectionSupport) context).setSelection(null);
		}
	}

	protected void doDelete(ISelection selection, final IViewer context) {
		setSynchpoint(Msg.getString("WDAnnotationContext.SynchLabelDelete"), context);
		for (Object object : selection.getElements()) {
			PDAnnotation annotation = (PDAnnotation) object;
			// Unlike the other commands, delete takes the designer straight from the registry,
			// without the edit-mode markup rule.
			AnnotationDesignerRegistry.get().lookupAnnotationDesigner(annotation.cosGetSubtype())
					.deleteAnnotation(annotation);
		}
		if (context instanceof ISelectionSupport) {
			((ISelectionSupport) context).setSelection(null);
		}
	}

	protected void doDuplicate(ISelection selection, final IViewer context) {
		// The synchpoint is set before any copy is made so that a failure partway through can roll
		// back the copies already added.
		final Synchpoint used = setSynchpoint(Msg.getString("WDAnnotationContext.SynchLabelDuplicate"), context);
		List<Object> selectMe = new ArrayList<Object>();
		try {
			for (Object object : selection.getElements()) {
				PDAnnotation annotation = (PDAnnotation) object;
				selectMe.add((Object) duplicate(annotation, context));
			}
		} catch (AnnotationDesignerException e) {
			// After the rollback the error is reported and the selection is left unchanged.
			used.rollback();
			Reporter.get().reportError(
					Msg.getString("WDAnnotationContext.TitleError"),
					Msg.getString("WDAnnotationContext.ErrorDuplicate"), e, 0);
			return;
		}
		// On success the new copies replace the selection, in the same order as their originals.
		if (context instanceof ISelectionSupport) {
			((ISelectionSupport) context).setSelection(new ListSelection(selectMe));
		}
	}

	protected void doProperties(ISelection selection, IViewer context) {
		String synchLabel = null;
		String label = null;
		// A single annotation uses its designer's label for both the synchpoint and the dialog
		// title; any other count uses generic texts.
		if (selection.getSize() == 1) {
			PDAnnotation annotation = (PDAnnotation) selection.getFirstElement();
			String an = lookupAnnotationDesigner(annotation, context).getAnnotationLabel(
					annotation);
			synchLabel = an;
			label = an;
		} else {
			synchLabel = Msg.getString("WDAnnotationContext.EditLabelAnnotations");
			label = Msg.getString("WDAnnotationContext.PropertiesTitleAnnotations");
		}
		PropertiesTools.showProperties((IComponent) ((IViewPart) context).getApplicationWindow()
				.getComponent(), selection.getElements(), label, false);
		// Unlike cut, delete and duplicate, this synchpoint is set only after showProperties has
		// been called.
		setSynchpoint(Msg.getString("WDAnnotationContext.SynchLabelEdit", synchLabel), context);
	}

	/**
	 * Copies an annotation onto its own page through a transfer round trip, then moves the copy by
	 * adding 20 to both minimum coordinates in device space, keeping its size.
	 */
	public PDAnnotation duplicate(PDAnnotation annotation, IViewer context)
			throws AnnotationDesignerException {
		IAnnotationDesigner designer = lookupAnnotationDesigner(annotation, context);
		PDAnnotation copy = designer.addTransferable(designer.createTransferable(annotation),
				PDAnnotationTools.getPage(annotation));
		// The copy's rectangle is mapped from user space into device space at scale 1.0 using the
		// page crop box, shifted there and mapped back, so the offset follows device-space axes.
		Rectangle2D annotationRect = copy.getRectangle().toNormalizedRectangle();
		AffineTransform usr2dsTransform = new AffineTransform();
		PDPage page = PDAnnotationTools.getPage(copy);
		PDFGeometryTools.applyUSRtoDS(usr2dsTransform, page, page.getCropBox()
				.toNormalizedRectangle(),
				1.0);
		GeometryTools.transformRect(usr2dsTransform, annotationRect);
		// Example: a device-space rectangle with minimum corner (100, 50) and size 40 by 30
		// becomes one with minimum corner (120, 70) and the same size.
		annotationRect.setRect(annotationRect.getMinX() + 20.0D, annotationRect.getMinY() + 20.0D,
				annotationRect.getWidth(), annotationRect.getHeight());
		GeometryTools.inverseTransformRect(usr2dsTransform, annotationRect);
		CDSRectangle rect = new CDSRectangle(annotationRect);
		designer.setRect(copy, rect);
		return copy;
	}

	protected IAnnotationDesigner lookupAnnotationDesigner(PDAnnotation annotation,
			IViewer context) {
		// In edit mode only markup annotations get a designer; others get null, which mayDesign
		// and mayTransfer treat as not allowed.
		if (AnnotationToolTools.isEditMode(context)) {
			if (!annotation.isMarkupAnnotation()) {
				return null;
			}
		}
		return AnnotationDesignerRegistry.get()
				.lookupAnnotationDesigner(annotation.cosGetSubtype());
	}

	protected boolean mayDesign(ISelection selection, final IViewer context) {
		// A null or empty selection never allows design.
		if (selection == null || selection.getSize() == 0) {
			return false;
		}
		// The document is fetched once and cast to PDDocument for the rights check on every
		// element.
		final PDDocument doc = (PDDocument) context.getDocument().getImpl();
		// The callback rejects anything that is not an annotation with a designer; a designer that
		// checks document rights must also support this document.
		return SelectionTools.check(selection, new SelectionTools.ISelectionCheck() {
			public boolean accept(Object object) {
				if (object instanceof PDAnnotation) {
					IAnnotationDesigner designer = lookupAnnotationDesigner(
							(PDAnnotation) object, context);
					if (designer != null) {
						if (designer instanceof IDocumentRightSupport) {
							return ((IDocumentRightSupport) designer).supports(doc);
						}
						return true;
					}
				}
				return false;
			}
		});
	}

	protected boolean mayTransfer(ISelection selection, final IViewer context) {
		if (selection == null || selection.getSize() == 0) {
			return false;
		}
		// Like mayDesign, but each designer must also report transfer support.
		final PDDocument doc = (PDDocument) context.getDocument().getImpl();
		return SelectionTools.check(selection, new SelectionTools.ISelectionCheck() {
			public boolean accept(Object object) {
				if (object instanceof PDAnnotation) {
					IAnnotationDesigner designer = lookupAnnotationDesigner(
							(PDAnnotation) object, context);
					if (designer != null) {
						// Transfer support is checked before document rights.
						if (!designer.supportsTransfer()) {
							return false;
						}
						if (designer instanceof IDocumentRightSupport) {
							return ((IDocumentRightSupport) designer).supports(doc);
						}
						return true;
					}
				}
				return false;
			}
		});
	}

	protected Synchpoint setSynchpoint(String label, IViewer context) {
		// Returns null when the viewer's document is not a PDDocument, so callers get no
		// synchpoint in that case.
		if (!(context.getDocument().getImpl() instanceof PDDocument)) {
			return null;
		}
		// The undo session is looked up by the underlying COS document of the viewer's PDF.
		DocumentSession session = DocumentSession.get(((PDDocument) context.getDocument()
				.getImpl()).cosGetDoc());
		return session.synchpoint(context, label);
	}

	@Override
	protected boolean supports(Object owner, Object context) {
		// The contribution applies only to PDF viewers whose application window has the annotation
		// tool active.
		if (!(owner instanceof PDFViewer)) {
			return false;
		}
		return AnnotationTool.isAnnotationToolActive(((IViewPart) owner).getApplicationWindow());
	}

	/**
	 * Action bound to one command id; this single class serves all five commands by dispatching on
	 * getId.
	 */
	private class AnnotationAction extends Action {
		public AnnotationAction(String id) {
			super(id, WDAnnotationContext.this);
		}

		@Override
		public boolean isEnabled(IFunctorCall call) {
			IViewer context = (IViewer) WidgetContributionTools.getProcessor(call);
			ISelection selection = WidgetContributionTools.getSelection(call);
			String command = getId();
			if (command == null) {
				return false;
			}
			// Properties and delete need mayDesign; cut, copy and duplicate need mayTransfer; any
			// other id is disabled.
			if (command.equals(CMD_PROPERTIES)) {
				return mayDesign(selection, context);
			} else if (command.equals(CMD_CUT)) {
				return mayTransfer(selection, context);
			} else if (command.equals(CMD_COPY)) {
				return mayTransfer(selection, context);
			} else if (command.equals(CMD_DUPLICATE)) {
				return mayTransfer(selection, context);
			} else if (command.equals(CMD_DELETE)) {
				return mayDesign(selection, context);
			}
			return false;
		}

		@Override
		public Object perform(IFunctorCall call) {
			IViewer context = (IViewer) WidgetContributionTools.getProcessor(call);
			ISelection selection = WidgetContributionTools.getSelection(call);

			// Nothing is done unless SelectionTools.hasType accepts the selection for
			// PDAnnotation; the isEnabled checks are not repeated here.
			if (!SelectionTools.hasType(selection, PDAnnotation.class)) {
				return null;
			}
			String command = getId();
			if (command == null) {
				return null;
			}
			if (command.equals(CMD_PROPERTIES)) {
				doProperties(selection, context);
			} else if (command.equals(CMD_CUT)) {
				doCut(selection, context);
			} else if (command.equals(CMD_COPY)) {
				doCopy(selection, context);
			} else if (command.equals(CMD_DUPLICATE)) {
				doDuplicate(selection, context);
			} else if (command.equals(CMD_DELETE)) {
				doDelete(selection, context);
			}
			// Always returns null, whichever command ran.
			return null;
		}
	}
}
