/*
 * Adds a "show" command to a field list's popup menu and binds it to the Return key; running it
 * highlights the selected form field in the PDF viewer by placing an annotation marker on the
 * field's first annotation. The single `marker` field is shared state. Every `open` first disposes
 * any earlier marker. A listener registered on the field list then disposes the new marker at the
 * next selection change and unregisters itself. The command is enabled only while the field list
 * has exactly one selected element.
 */
package com.rentatix.instrument.fieldlist;

import com.rentatix.application.contribution.CommonWidgetDefinitionsFactory;
import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.application.pdf.annotation.tool.AnnotationMarker;
import com.rentatix.application.pdf.common.AbstractPDFViewer;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.widget.WidgetDefinitionBuilder;

import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.tools.action.Action;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.wrapper.AttributeChangeListener;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;

import java.util.List;

public class WDFieldListContext extends CommonWidgetDefinitionsFactory {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String CMD_SHOW = "show";

	/**
	 * At most one marker exists at a time; `open` replaces it and the selection listener clears
	 * it, both through `closeMarker`.
	 */
	private AnnotationMarker marker;

	/**
	 * Nulling the field after dispose makes a repeated call, such as `open` followed by the
	 * listener, a no-op instead of a second dispose.
	 */
	protected void closeMarker() {
		if (this.marker != null) {
			this.marker.dispose();
			this.marker = null;
		}
	}

	@Override
	protected void declareActions(IActionRegistry registry) {
		Action action;
		action = new CommonAction(CMD_SHOW);
		action.setLabel(Msg.getMessage("WDFieldListContext.LabelShow"));
		registry.registerAction(action);
	}

	@Override
	protected void declareWidgetDefinitionsPopup(WidgetDefinitionBuilder builder) {
		super.declareWidgetDefinitionsPopup(builder);
		// The command goes in its own separator-delimited group after the entries the superclass
		// contributes.
		builder.startGroup(null, "separator; flat");
		builder.createTrigger(CMD_SHOW);
		builder.endGroup();
	}

	@Override
	protected void declareWidgetDefinitionsShortcuts(WidgetDefinitionBuilder builder) {
		super.declareWidgetDefinitionsShortcuts(builder);
		builder.createShortcut(CMD_SHOW, "return");
	}

	protected void doShow(final FieldList fieldList) {
		open(fieldList);
	}

	/**
	 * The earlier marker is closed before the checks, so an empty selection or a field without
	 * annotations still clears the old highlight. Only the first selected element and its first
	 * annotation are used. The element must be a `PDAcroFormField` and the processor an
	 * `AbstractPDFViewer`, or the casts throw `ClassCastException`.
	 */
	public void open(final FieldList fieldList) {
		closeMarker();
		ISelection selection = fieldList.getSelection();
		if (selection == null || selection.isEmpty()) {
			return;
		}
		PDAcroFormField formField = (PDAcroFormField) selection.getFirstElement();
		List annotations = formField.getAnnotations();
		if ((annotations == null) || annotations.size() == 0) {
			return;
		}
		PDAnnotation annotationToShow = (PDAnnotation) annotations.get(0);
		AbstractPDFViewer documentProcessor = (AbstractPDFViewer) fieldList.getDocumentProcessor();
		marker = new AnnotationMarker(annotationToShow, documentProcessor);
		// the marker is removed as soon as the selection changes
		AttributeChangeListener listener = new AttributeChangeListener("selection") {
			@Override
			public void handleAttributeChange(AttributeChangedEvent event) {
				closeMarker();
				// The listener removes only itself, so if `open` ran twice before a selection
				// change, both listeners fire once and both go away.
				fieldList.removeNotificationListener(AttributeChangedEvent.ID, this);
			}
		};
		fieldList.addNotificationListener(AttributeChangedEvent.ID, listener);
	}

	@Override
	protected boolean supports(Object contextItem, Object widget) {
		// Any context item other than a `FieldList` is not handled by this factory.
		return contextItem instanceof FieldList;
	}

	/**
	 * The action branches on its own id; only `CMD_SHOW` has behaviour, and any other id falls
	 * back to the base `Action`.
	 */
	private class CommonAction extends Action {
		public CommonAction(String id) {
			super(id, WDFieldListContext.this);
		}

		@Override
		public boolean isEnabled(IFunctorCall call) {
			String actionId = this.getId();
			if (actionId == null) {
				return super.isEnabled(call);
			}
			if (actionId.equals(CMD_SHOW)) {
				FieldList processor = (FieldList) WidgetContributionTools.getProcessor(call);
				// With zero or two selected fields this returns false, so `open` never has to
				// choose among several selected elements.
				return (processor.getSelection() != null) && (processor.getSelection().getSize() == 1);
			} else {
				return super.isEnabled(call);
			}
		}

		@Override
		public Object perform(IFunctorCall call) {
			String actionId = this.getId();
			if (actionId == null) {
				return null;
			}
			if (actionId.equals(CMD_SHOW)) {
				FieldList processor = (FieldList) WidgetContributionTools.getProcessor(call);
				doShow(processor);
			}
			// The command produces no result value, so `null` is returned whether or not the id
			// matched.
			return null;
		}
	}

}
