package de.obvara.pdf.app.action;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * Performs the actions of one type (/S of the action dictionary), or, for named actions, of one
 * name.
 */
public interface IActionHandler {

	/**
	 * The action type (or action name) this handler performs.
	 */
	public COSName getActionType();

	/**
	 * Perform <code>action</code> for the trigger <code>event</code>.
	 */
	public void process(TriggerEvent event, COSObject action) throws ActionException;
}
