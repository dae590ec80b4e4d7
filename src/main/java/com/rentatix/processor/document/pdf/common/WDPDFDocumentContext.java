/*
 * Adds a properties command to the popup menu of a PDF viewer and carries it out on the selected
 * PDF document. declareActions registers a DocumentAction under the id "properties", and
 * declareWidgetDefinitionsPopup places a trigger for that id in a nested group. The action reads
 * the selection and processor from the functor call, and perform hands them to doProperties.
 * doProperties opens the properties dialog and then records a labelled synchpoint in the
 * document's session.
 */
package com.rentatix.processor.document.pdf.common;

import com.rentatix.application.contribution.CommonWidgetDefinitionsFactory;
import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.application.pdf.undo.DocumentSession;
import com.rentatix.application.pdf.undo.Synchpoint;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.ui.SelectionTools;
import com.rentatix.claptz.common.widget.WidgetDefinitionBuilder;
import com.rentatix.document.pdf.PACKAGE;
import com.rentatix.document.pdf.PDFDocument;

import de.obvara.app.activity.common.IComponent;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.action.Action;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;

public class WDPDFDocumentContext extends CommonWidgetDefinitionsFactory {

	private class DocumentAction extends Action {

		public DocumentAction(String name) {
			super(name, WDPDFDocumentContext.this);
		}

		@Override
		public boolean isEnabled(IFunctorCall call) {
			ISelection selection = WidgetContributionTools.getSelection(call);
			// Enabled only for a selection of exactly one element that SelectionTools reports as a
			// PDFDocument, so a null or empty selection, or a selection of two documents, disables
			// it.
			return selection != null && selection.getSize() == 1 && SelectionTools.hasType(selection, PDFDocument.class);
		}

		public Object perform(IFunctorCall call) {
			IViewer processor = (IViewer) WidgetContributionTools.getProcessor(call);
			ISelection selection = WidgetContributionTools.getSelection(call);

			String id = getId();
			// An action without id does nothing, and every path of perform returns null.
			if (id == null) {
				return null;
			}

			if (id.equals(CMD_PROPERTIES)) {
				doProperties(selection, processor);
			}
			return null;
		}
	}

	protected static final String CMD_PROPERTIES = "properties"; //$NON-NLS-1$
	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected void declareActions(IActionRegistry actionRegistry) {
		// Register actions
		//
		DocumentAction action = new DocumentAction(CMD_PROPERTIES);
		action.setLabel(Msg.getMessage("WDPDFDocumentContext.ActionLabelProperties"));
		actionRegistry.registerAction(action);
	}

	@Override
	protected void declareWidgetDefinitionsPopup(WidgetDefinitionBuilder builder) {
		super.declareWidgetDefinitionsPopup(builder);
		// The outer "bottom" group holds an inner group whose visible value comes from isSelection
		// over PDFDocument with 1 and 1, and the two endGroup calls close them innermost first.
		builder.startGroup("bottom", "separator; flat");
		builder.startGroup(null, "separator; flat").setValue("visible", isSelection(PDFDocument.class, 1, 1));
		builder.createTrigger(CMD_PROPERTIES);
		builder.endGroup();
		builder.endGroup();
	}

	protected void doProperties(ISelection selection, IViewer processor) {
		String title = Msg.getString("WDPDFDocumentContext.PropertiesTitle");
		// The dialog is placed on the component of the viewer's application window, so processor
		// must also be an IViewPart.
		PropertiesTools.showProperties((IComponent) ((IViewPart) processor).getApplicationWindow().getComponent(), selection.getElements(), title, false);
		// The synchpoint is recorded only after showProperties returns.
		setSynchpoint(Msg.getString("WDPDFDocumentContext.SynchLabelProperties"), processor);
	}

	protected Synchpoint setSynchpoint(String label, IViewer processor) {
		// A document whose implementation is not a PDDocument gets no synchpoint, and null is
		// returned.
		if (!(processor.getDocument().getImpl() instanceof PDDocument)) {
			return null;
		}

		PDDocument pdDoc = (PDDocument) processor.getDocument().getImpl();
		// The session is looked up by the COS-level document, so the synchpoint belongs to that
		// document's session.
		DocumentSession session = DocumentSession.get(pdDoc.cosGetDoc());
		return session.synchpoint(processor, label);
	}

	public boolean supports(Object context, Object target) {
		return context instanceof PDFViewer;
	}

}
