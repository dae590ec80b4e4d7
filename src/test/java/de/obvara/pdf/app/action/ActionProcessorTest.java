/*
 * Checks action dispatch against a test registry put into the process-wide ActionHandlerRegistry
 * slot. A handler records each action it receives, and an OpenAction with one /Next entry is
 * built. The document is disabled, then enabled, around two calls to ActionProcessor. The second
 * test checks that disablements released out of order still leave the document enabled.
 */
package de.obvara.pdf.app.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDDocument;

/**
 * Actions go to the handler of their type, /Next actions follow, and a document whose actions
 * are disabled (trusted viewing) runs none until they are enabled again.
 */
public class ActionProcessorTest {

	@Test
	public void disabledDocumentRunsNoActions() {
		COSName type = COSName.constant("TestAction"); //$NON-NLS-1$
		List<COSObject> performed = new ArrayList<>();
		// The registry is global, so the previous one is saved here and restored in the finally
		// block; without that, later tests would run against this test registry.
		IActionHandlerRegistry previous = ActionHandlerRegistry.get();
		StandardActionHandlerRegistry registry = new StandardActionHandlerRegistry();
		registry.registerActionHandler(new AbstractActionHandler() {
			@Override
			public COSName getActionType() {
				return type;
			}

			@Override
			public void process(TriggerEvent event, COSObject action) {
				// Records each dispatched action, so the count shows how many actions ran: the
				// main action plus its single /Next entry gives 2.
				performed.add(action);
			}
		});
		ActionHandlerRegistry.set(registry);
		try {
			PDDocument doc = PDDocument.createNew();
			COSDictionary next = COSDictionary.create();
			next.put(COSName.constant("S"), type); //$NON-NLS-1$
			COSDictionary action = COSDictionary.create();
			action.put(COSName.constant("S"), type); //$NON-NLS-1$
			action.put(COSName.constant("Next"), COSArray.create().add(next)); //$NON-NLS-1$
			doc.getCatalog().cosSetField(COSName.constant("OpenAction"), action); //$NON-NLS-1$

			// disableActions returns a token, and enableActions needs that token to undo this
			// particular disablement.
			ActionTools.ActionDisablement disablement = ActionTools.disableActions(doc.cosGetDoc(), null);
			ActionProcessor.get().process(new TriggerEvent(doc, null), type, action);
			assertEquals(0, performed.size());

			ActionTools.enableActions(doc.cosGetDoc(), disablement);
			ActionProcessor.get().process(new TriggerEvent(doc, null), type, action);
			assertEquals(2, performed.size());
		} finally {
			ActionHandlerRegistry.set(previous);
		}
	}

	@Test
	public void olderDisablementEnabledFirstLeavesNoneBehind() {
		PDDocument doc = PDDocument.createNew();
		COSName type = COSName.constant("TestAction"); //$NON-NLS-1$
		// Two disablements are stacked and then released oldest first, not in reverse order;
		// isDisabled must still be false once both are released.
		ActionTools.ActionDisablement first = ActionTools.disableActions(doc.cosGetDoc(), null);
		ActionTools.ActionDisablement second = ActionTools.disableActions(doc.cosGetDoc(), null);
		ActionTools.enableActions(doc.cosGetDoc(), first);
		ActionTools.enableActions(doc.cosGetDoc(), second);
		assertFalse(ActionTools.isDisabled(doc.cosGetDoc(), type));
	}
}
