package de.obvara.pdf.app.action;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.yalf.api.Level;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Performs actions: looks up the handler of the action type in the {@link ActionHandlerRegistry}
 * and hands the action on to it, then performs the actions of its /Next chain. Actions of a
 * document whose actions are disabled ({@link ActionTools#disableActions}) are skipped. A failing
 * action is logged and does not stop the chain.
 */
public class ActionProcessor {

	private static final COSName DK_Next = COSName.constant("Next"); //$NON-NLS-1$

	private static final COSName DK_S = COSName.constant("S"); //$NON-NLS-1$

	private static ActionProcessor Active = new ActionProcessor();

	public static ActionProcessor get() {
		return Active;
	}

	public static void set(ActionProcessor active) {
		Active = active;
	}

	/**
	 * Perform <code>action</code> of <code>actionType</code> and the actions following it.
	 */
	public void process(TriggerEvent event, COSName actionType, COSObject action) {
		// Each top-level call starts a fresh set of visited actions.
		process(event, actionType, action, new IdentityHashMap<>());
	}

	protected void process(TriggerEvent event, COSName actionType, COSObject action, Map<Object, Object> done) {
		if (action == null || action.isNull()) {
			return;
		}
		// Identity of the underlying COS object detects cycles. Direct objects without a base are
		// not tracked.
		if (action.cosGetBase() != null && done.put(action.cosGetBase(), Boolean.TRUE) != null) {
			// a cycle in the /Next chain
			return;
		}
		COSDocument doc = action.getDoc();
		// Falls back to the event's document when the action is not bound to one.
		if (doc == null && event != null && event.getContext() instanceof PDDocument) {
			doc = ((PDDocument) event.getContext()).cosGetDoc();
		}
		// A disabled action is skipped, but its /Next chain is still followed.
		if (ActionTools.isDisabled(doc, actionType)) {
			PACKAGE.Log.log(Level.DEBUG, "action disabled: " + actionType); //$NON-NLS-1$
		} else {
			IActionHandler handler = ActionHandlerRegistry.get().lookupActionHandler(actionType);
			if (handler == null) {
				PACKAGE.Log.log(Level.WARN, "no handler for action type " + actionType); //$NON-NLS-1$
			} else {
				try {
					handler.process(event, action);
					// Executed is set only after the handler returns without exception.
					event.setExecuted(true);
				} catch (ActionException | RuntimeException e) {
					// A failure is logged and the /Next actions still run.
					PACKAGE.Log.log(Level.WARN, "action " + actionType + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		COSDictionary dict = action.asDictionary();
		if (dict == null) {
			return;
		}
		COSObject next = dict.get(DK_Next);
		// /Next is either one action dictionary or an array of them. Array entries that are not
		// dictionaries are skipped.
		if (next.asDictionary() != null) {
			// The type comes from /S of each next action. A missing /S finds no handler and is
			// logged.
			process(event, next.asDictionary().get(DK_S).asName(), next, done);
		} else if (next.asArray() != null) {
			for (COSObject element : next.asArray()) {
				if (element.asDictionary() != null) {
					process(event, element.asDictionary().get(DK_S).asName(), element, done);
				}
			}
		}
	}
}
