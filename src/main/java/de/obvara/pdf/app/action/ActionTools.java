package de.obvara.pdf.app.action;

import de.obvara.pdf.cds.CDSNameTreeNode;
import de.obvara.pdf.cds.CDSTreeEntry;
import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDAdditionalActions;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDWidgetAnnotation;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Static helpers to trigger the actions of documents, fields and annotations and to switch the
 * actions of a document off and on.
 */
public class ActionTools {

	/**
	 * A token of {@link ActionTools#disableActions}; hand it to
	 * {@link ActionTools#enableActions} to switch the actions on again.
	 */
	public static class ActionDisablement {

		/**
		 * null means all action types.
		 */
		private final Set<COSName> actionTypes;

		/**
		 * Links to the disablement that was active before. Not final, so enableActions can unlink
		 * this entry from the middle of the chain.
		 */
		private ActionDisablement previous;

		ActionDisablement(Set<COSName> actionTypes, ActionDisablement previous) {
			this.actionTypes = actionTypes;
			this.previous = previous;
		}

		/**
		 * Whether actions of <code>actionType</code> are disabled.
		 */
		public boolean disables(COSName actionType) {
			// One disablement in the chain that covers the type is enough.
			if (actionTypes == null || actionTypes.contains(actionType)) {
				return true;
			}
			return previous != null && previous.disables(actionType);
		}
	}

	/**
	 * The class object serves as the attribute key for the top of the chain.
	 */
	private static final Object ATTR_DISABLEMENT = ActionDisablement.class;

	public static final COSName DK_JavaScript = COSName.constant("JavaScript"); //$NON-NLS-1$

	private static final COSName DK_S = COSName.constant("S"); //$NON-NLS-1$

	public static final String TYPE_DOC = "Doc"; //$NON-NLS-1$

	public static final String TYPE_FIELD = "Field"; //$NON-NLS-1$

	/**
	 * The widget's field for a widget, else the annotation.
	 */
	private static Object annotationTarget(PDAnnotation annotation) {
		// Widgets with a field target the field. Other annotations target themselves.
		if (annotation instanceof PDWidgetAnnotation) {
			PDAcroFormField field = ((PDWidgetAnnotation) annotation).getAcroFormField();
			if (field != null) {
				return field;
			}
		}
		return annotation;
	}

	/**
	 * Triggers the blur action (/Bl) of an annotation.
	 */
	public static TriggerEvent annotationTriggerBlurred(PDAnnotation annotation) {
		TriggerEvent event = createAnnotationEvent(annotation, "Blur"); //$NON-NLS-1$
		// Uses the annotation's own /AA even when the event targets a field.
		processAdditionalAction(event, annotation.getAdditionalActions(), PDAdditionalActions.CN_trigger_Bl);
		return event;
	}

	/**
	 * Triggers the focus action (/Fo) of an annotation.
	 */
	public static TriggerEvent annotationTriggerFocus(PDAnnotation annotation) {
		TriggerEvent event = createAnnotationEvent(annotation, "Focus"); //$NON-NLS-1$
		processAdditionalAction(event, annotation.getAdditionalActions(), PDAdditionalActions.CN_trigger_Fo);
		return event;
	}

	/**
	 * Triggers the keystroke action (/K) of the field of a widget: a change typed (not yet
	 * committed) or the value committed (<code>willCommit</code>, with how: commit key). The
	 * returned event says (rc) whether the change is accepted and holds the change as the action
	 * left it.
	 */
	public static TriggerEvent annotationTriggerKeystroke(PDAnnotation annotation, String change, boolean willCommit,
			int commitKey, boolean modifier, int selStart, int selEnd, boolean shift, String value) {
		TriggerEvent event = createAnnotationEvent(annotation, "Keystroke"); //$NON-NLS-1$
		// A null change becomes "", the same as an event with no change.
		event.setChange(change == null ? "" : change); //$NON-NLS-1$
		event.setWillCommit(willCommit);
		event.setCommitKey(commitKey);
		event.setModifier(modifier);
		event.setSelStart(selStart);
		event.setSelEnd(selEnd);
		event.setShift(shift);
		event.setValue(value);
		Object target = event.getTarget();
		// The keystroke action of a widget with a field comes from the field's /AA.
		PDAdditionalActions actions = target instanceof PDAcroFormField
				? ((PDAcroFormField) target).getAdditionalActions()
				: annotation.getAdditionalActions();
		processAdditionalAction(event, actions, PDAdditionalActions.CN_trigger_K);
		return event;
	}

	private static TriggerEvent createAnnotationEvent(PDAnnotation annotation, String name) {
		Object target = annotationTarget(annotation);
		TriggerEvent event = new TriggerEvent(annotation.getDoc(), target);
		event.setType(target instanceof PDAcroFormField ? TYPE_FIELD : "Annot"); //$NON-NLS-1$
		event.setName(name);
		// The source is the target itself, unlike calculate events, whose source is the changed
		// field.
		event.setSource(target);
		if (target instanceof PDAcroFormField) {
			event.setTargetName(((PDAcroFormField) target).getQualifiedName());
		}
		return event;
	}

	private static TriggerEvent createDocumentEvent(PDDocument doc, String name) {
		TriggerEvent event = new TriggerEvent(doc, doc);
		event.setType(TYPE_DOC);
		event.setName(name);
		return event;
	}

	/**
	 * Switch off the actions of <code>doc</code> (those of <code>actionTypes</code>, all for
	 * null) until {@link #enableActions} is called with the returned token.
	 */
	public static synchronized ActionDisablement disableActions(COSDocument doc, Collection<COSName> actionTypes) {
		ActionDisablement previous = (ActionDisablement) doc.getAttribute(ATTR_DISABLEMENT);
		// The types are copied, so later changes to the caller's collection have no effect.
		ActionDisablement result = new ActionDisablement(actionTypes == null ? null : new HashSet<>(actionTypes),
				previous);
		// The new token goes on top of the chain, so disablements can nest.
		doc.setAttribute(ATTR_DISABLEMENT, result);
		return result;
	}

	/**
	 * Runs the document level JavaScripts (the /JavaScript name tree), in the order of the tree.
	 */
	public static void documentProcessModules(PDDocument doc) {
		COSCatalog catalog = doc.getCatalog();
		COSDictionary names = catalog == null ? null : catalog.cosGetNames();
		if (names == null) {
			return;
		}
		// Only the /JavaScript tree of /Names is run. A missing tree does nothing.
		CDSNameTreeNode tree = CDSNameTreeNode.createFromCos(names.get(DK_JavaScript).asDictionary());
		if (tree == null) {
			return;
		}
		for (CDSTreeEntry entry : tree) {
			COSObject action = entry.getValue();
			if (action.asDictionary() == null) {
				continue;
			}
			// Each script gets its own event, named by its tree key.
			TriggerEvent event = createDocumentEvent(doc, "Open"); //$NON-NLS-1$
			event.setTargetName(String.valueOf(entry.getKey()));
			ActionProcessor.get().process(event, action.asDictionary().get(DK_S).asName(), action);
		}
	}

	/**
	 * Triggers the did print action (/DP) of the document.
	 */
	public static TriggerEvent documentTriggerDidPrint(PDDocument doc) {
		return documentTrigger(doc, "DidPrint", PDAdditionalActions.CN_trigger_DP); //$NON-NLS-1$
	}

	/**
	 * Triggers the will print action (/WP) of the document.
	 */
	public static TriggerEvent documentTriggerWillPrint(PDDocument doc) {
		return documentTrigger(doc, "WillPrint", PDAdditionalActions.CN_trigger_WP); //$NON-NLS-1$
	}

	private static TriggerEvent documentTrigger(PDDocument doc, String name, COSName trigger) {
		TriggerEvent event = createDocumentEvent(doc, name);
		COSCatalog catalog = doc.getCatalog();
		if (catalog != null) {
			PDAdditionalActions actions = (PDAdditionalActions) PDAdditionalActions.META
					.createFromCos(catalog.cosGetField(COSCatalog.DK_AA));
			processAdditionalAction(event, actions, trigger);
		}
		return event;
	}

	/**
	 * Switch the actions disabled with <code>disablement</code> on again.
	 */
	public static synchronized void enableActions(COSDocument doc, ActionDisablement disablement) {
		if (disablement == null) {
			return;
		}
		ActionDisablement current = (ActionDisablement) doc.getAttribute(ATTR_DISABLEMENT);
		// The usual case is last disabled, first enabled: the top is popped.
		if (current == disablement) {
			doc.setAttribute(ATTR_DISABLEMENT, disablement.previous);
			return;
		}
		// Otherwise the token is unlinked from the middle. For example, disable A, then B, then
		// enable A: B stays in effect alone. A token not in the chain changes nothing.
		while (current != null && current.previous != disablement) {
			current = current.previous;
		}
		if (current != null) {
			current.previous = disablement.previous;
		}
	}

	/**
	 * Whether the actions of <code>actionType</code> are disabled in <code>doc</code>.
	 */
	public static boolean isDisabled(COSDocument doc, COSName actionType) {
		if (doc == null) {
			// Without a document, nothing is disabled.
			return false;
		}
		ActionDisablement disablement = (ActionDisablement) doc.getAttribute(ATTR_DISABLEMENT);
		return disablement != null && disablement.disables(actionType);
	}

	private static void processAdditionalAction(TriggerEvent event, PDAdditionalActions actions, COSName trigger) {
		if (actions == null) {
			return;
		}
		PDAction action = actions.getAction(trigger);
		if (action != null) {
			ActionProcessor.get().process(event, action.cosGetActionType(), action.cosGetObject());
		}
	}

	private ActionTools() {
	}
}
