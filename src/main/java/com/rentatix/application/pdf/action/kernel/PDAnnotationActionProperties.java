/*
 * Edits the actions of a PDF annotation as a tree of EventNodes. loadActions registers one node
 * per trigger and fills them from three places: the annotation's A entry, its additional-actions
 * dictionary, and the logical root field's dictionary. commitActions writes each node's action
 * back to the place it was loaded from, storing copies rather than the editor's own objects.
 * registerEvent gives the K trigger only the JavaScript editor and every other trigger all
 * registered editors.
 */
package com.rentatix.application.pdf.action.kernel;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.IAdditionalActionSupport;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDAdditionalActions;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.tools.message.IMessageBundle;

import java.util.Iterator;

public class PDAnnotationActionProperties extends PDActionProperties {
	public static final String NAME = "com.rentatix.application.pdf.action.kernel.PDAnnotationActionProperties";
	private static final COSName ACTION_TYPE_JAVASCRIPT = COSName
			.constant("JavaScript");

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public PDAnnotationActionProperties() {
		this(Msg.getString("PDAnnotationActionProperties.TitleProperties"));
	}

	public PDAnnotationActionProperties(final String title) {
		super(title);
	}

	@Override
	protected void commitActions(final RootNode root) {
		// The annotation's additional-actions dictionary is created if missing, so the setAction
		// calls below have a target. It is dropped again at the end if it stays empty.
		PDAdditionalActions actions = getAnnotation().getAdditionalActions();
		if (actions == null) {
			actions = (PDAdditionalActions) PDAdditionalActions.META
					.createNew();
			getAnnotation().setAdditionalActions(actions);
		}
		// keystroke actions of a widget live on its logical field root
		IAdditionalActionSupport object = (IAdditionalActionSupport) getAnnotation();
		if (getAnnotation().isWidgetAnnotation()) {
			PDAcroFormField field = ((PDWidgetAnnotation) getAnnotation())
					.getAcroFormField().getLogicalRoot();
			// When the logical root is the annotation itself, K is written to the annotation's own
			// dictionary, so object and actions may then share one dictionary.
			if (field.isAnnotation()) {
				object = (IAdditionalActionSupport) getAnnotation();
			} else {
				object = field;
			}
		}
		PDAdditionalActions aactions = object.getAdditionalActions();
		if (aactions == null) {
			aactions = (PDAdditionalActions) PDAdditionalActions.META
					.createNew();
			object.setAdditionalActions(aactions);
		}

		// First clears every registered event from the annotation's dictionary, so triggers whose
		// node now has no action lose their old entry.
		for (Iterator i = root.getNodes().iterator(); i.hasNext();) {
			EventNode node = (EventNode) i.next();
			actions.setAction(node.getEvent(), null);
		}
		for (Iterator i = root.getNodes().iterator(); i.hasNext();) {
			EventNode node = (EventNode) i.next();
			COSName event = node.getEvent();
			PDAction action = node.getAction();
			PDAction eaction = null;
			// The action is copied so the stored dictionary does not share COS objects with the
			// editor tree. A null action stays null and clears that slot.
			if (action != null) {
				eaction = (PDAction) PDAction.META.createFromCos(action
						.cosGetObject().copyOptional());
			}
			// U is stored as the annotation's A entry and K in the field-root dictionary. Every
			// other trigger goes to the annotation's additional actions.
			if (event.equals(PDAdditionalActions.CN_trigger_U)) {
				getAnnotation().setAction(eaction);
			} else {
				if (event.equals(PDAdditionalActions.CN_trigger_K)) {
					aactions.setAction(event, eaction);
				} else {
					actions.setAction(event, eaction);
				}
			}
		}
		// Additional-actions dictionaries left without entries are removed rather than kept empty.
		if (getAnnotation().getAdditionalActions().cosGetDict().size() == 0) {
			getAnnotation().setAdditionalActions(null);
		}
		if ((object.getAdditionalActions() != null)
				&& (object.getAdditionalActions().cosGetDict().size() == 0)) {
			object.setAdditionalActions(null);
		}
	}

	protected PDAnnotation getAnnotation() {
		return (PDAnnotation) getObject();
	}

	/**
	 * The message key is the fixed prefix followed by the event name's string value.
	 */
	protected String getEventLabel(final COSName event) {
		return Msg.getString("PDAnnotationActionProperties.LabelEvent."
				+ event.stringValue());
	}

	@Override
	protected PDDocument getPDDoc() {
		return getAnnotation().getDoc();
	}

	@Override
	protected RootNode loadActions() {
		RootNode root = new RootNode();
		// The U node is kept so it can receive the A entry below.
		EventNode event = registerEvent(PDAdditionalActions.CN_trigger_U, root);
		if (getAnnotation().isWidgetAnnotation()) {
			registerEvent(PDAdditionalActions.CN_trigger_D, root);
			registerEvent(PDAdditionalActions.CN_trigger_E, root);
			registerEvent(PDAdditionalActions.CN_trigger_X, root);
			registerEvent(PDAdditionalActions.CN_trigger_Fo, root);
			registerEvent(PDAdditionalActions.CN_trigger_Bl, root);
			registerEvent(PDAdditionalActions.CN_trigger_PO, root);
			registerEvent(PDAdditionalActions.CN_trigger_PC, root);
			registerEvent(PDAdditionalActions.CN_trigger_PV, root);
			registerEvent(PDAdditionalActions.CN_trigger_PI, root);
			PDAcroFormField field = ((PDWidgetAnnotation) getAnnotation())
					.getAcroFormField().getLogicalRoot();
			// K is offered only for choice fields without the combo flag.
			if (field.isTypeCh() && !field.getFieldFlags().isCombo()) {
				registerEvent(PDAdditionalActions.CN_trigger_K, root);
			}
		}
		PDAction action = getAnnotation().getAction();
		if (action != null) {
			// U is also listed in the array below, so an additional-actions entry for U is passed
			// to this same node after the A entry.
			event.loadAction(action);
		}
		// Names with no registered node, such as widget triggers on a non-widget annotation, are
		// skipped by lookupEventNode. A null dictionary is ignored.
		root.loadAdditionalActions(
				getAnnotation().getAdditionalActions(),
				new COSName[] { PDAdditionalActions.CN_trigger_U,
						PDAdditionalActions.CN_trigger_D,
						PDAdditionalActions.CN_trigger_E,
						PDAdditionalActions.CN_trigger_X,
						PDAdditionalActions.CN_trigger_Fo,
						PDAdditionalActions.CN_trigger_Bl,
						PDAdditionalActions.CN_trigger_PO,
						PDAdditionalActions.CN_trigger_PC,
						PDAdditionalActions.CN_trigger_PV,
						PDAdditionalActions.CN_trigger_PI });
		if (getAnnotation().isWidgetAnnotation()) {
			// K is read from the logical root field, matching where commitActions writes it.
			root.loadAdditionalActions(
					((PDWidgetAnnotation) getAnnotation()).getAcroFormField()
							.getLogicalRoot().getAdditionalActions(),
					new COSName[] { PDAdditionalActions.CN_trigger_K });
		}
		return root;
	}

	protected EventNode registerEvent(final COSName event, final RootNode root) {
		EventNode node = new EventNode(event, getEventLabel(event));
		root.addNode(node);
		if (event.equals(PDAdditionalActions.CN_trigger_K)) {
			node.registerActionEditor(ActionEditorRegistry.get()
					.lookupActionEditor(ACTION_TYPE_JAVASCRIPT));
		} else {
			node
					.registerActionEditors(ActionEditorRegistry.get()
							.getActionEditors());
		}
		return node;
	}
}
