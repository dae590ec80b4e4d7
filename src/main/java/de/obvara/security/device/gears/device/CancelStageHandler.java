/*
 * Handles a reply stage that signals cancellation by cancelling the caller's promise, so no result
 * is delivered.
 */
package de.obvara.security.device.gears.device;

import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoReplyStage;
import de.obvara.tools.concurrent.Promise;

public class CancelStageHandler implements IReplyStageHandler {

  @Override
  public <T> void extractResult(GearsConversationHandler handler,
      DtoReplyStage replyStage, Promise<T> promise) {
    promise.cancel(false);
  }
}
