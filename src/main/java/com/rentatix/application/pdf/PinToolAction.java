/*
 * Toolbar action that flips the shared pin flag held by PinToolEnvironment. Its checked state
 * mirrors that flag, and it is enabled only for request events aimed at a PDFViewer.
 */
package com.rentatix.application.pdf;

import com.rentatix.processor.document.pdf.common.PDFViewer;

import de.obvara.tools.action.Action;
import de.obvara.tools.event.wrapper.EventTools;
import de.obvara.tools.event.wrapper.IRequestEvent;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;

public class PinToolAction extends Action {

	public boolean isChecked(IFunctorCall call) {
		return PinToolEnvironment.get().isPinned();
	}

	@Override
	public boolean isEnabled(IFunctorCall call) {
		IRequestEvent jevent = EventTools.getJEvent(call.getArgs());
		// A call whose arguments hold no request event leaves the action disabled.
		if (jevent == null)
			return false;
		
		return jevent.getTarget() instanceof PDFViewer;
	}

	public Object perform(IFunctorCall call) throws FunctorException {
		PinToolEnvironment.get().setPinned(!PinToolEnvironment.get().isPinned());
		
		touch();
		
		return null;
	}
}
