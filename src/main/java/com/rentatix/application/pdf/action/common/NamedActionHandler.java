/*
 * Dispatches a Named action by its name to a handler from NameHandlerRegistry and passes the
 * original action on unchanged; a name with no registered handler is ignored.
 */
package com.rentatix.application.pdf.action.common;

import de.obvara.pdf.app.action.ActionException;
import de.obvara.pdf.app.action.IActionHandler;
import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDActionNamed;

public class NamedActionHandler extends CommonActionHandler {

	/* (non-Javadoc)
	 * @see CommonActionHandler
	 */
	@Override
	public COSName getActionType() {
        return PDActionNamed.CN_ActionType_Named;
	}

	/* (non-Javadoc)
	 * @see CommonActionHandler
	 */
	@Override
	public void process(TriggerEvent eventData, COSObject action) throws ActionException {
        PDActionNamed actionNamed = (PDActionNamed) PDActionNamed.META
        .createFromCos(action);
        COSName name = actionNamed.cosGetName();
        // The registry is read on each call, so one installed through NameHandlerRegistry.set
        // applies to the next action.
        IActionHandler handler = NameHandlerRegistry.get().lookupActionHandler(name);
        if(handler!=null) {
        	handler.process( eventData, action);
        }
	}
}
