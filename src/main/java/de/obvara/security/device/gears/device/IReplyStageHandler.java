package de.obvara.security.device.gears.device;

import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoReplyStage;
import de.obvara.tools.concurrent.Promise;

/**
 * Handles a reply stage of a Gears conversation: it completes the promise of the
 * conversation from the stage (result, error, cancel).
 */
public interface IReplyStageHandler {

	/**
	 * Completes promise from replyStage; T is not checked against what the stage actually holds.
	 */
	public <T> void extractResult(GearsConversationHandler handler,
			DtoReplyStage replyStage, Promise<T> promise);

}
