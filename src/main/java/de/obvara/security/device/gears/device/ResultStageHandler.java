package de.obvara.security.device.gears.device;

import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoReplyStage;
import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoResultStage;
import de.obvara.tools.concurrent.Promise;

/**
 * The result stage of a Gears conversation resolves the promise with the stage's result.
 */
public class ResultStageHandler implements IReplyStageHandler {

	@Override
	@SuppressWarnings("unchecked")
	public <T> void extractResult(GearsConversationHandler handler, DtoReplyStage replyStage,
			Promise<T> promise) {
		// The stage cast holds because ReplyStageHandlers hands this handler out only for
		// DtoResultStage. The cast to T is unchecked, so a result of another type fails only where
		// the promise's value is used.
		promise.resolve((T) ((DtoResultStage) replyStage).getResult());
	}
}
