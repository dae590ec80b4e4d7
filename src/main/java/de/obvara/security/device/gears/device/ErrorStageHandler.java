/*
 * Turns an error reply stage into a failed promise that carries the server's error message.
 */
package de.obvara.security.device.gears.device;

import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoErrorStage;
import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoReplyStage;
import de.obvara.tools.concurrent.Promise;

public class ErrorStageHandler implements IReplyStageHandler {

  @Override
  public <T> void extractResult(GearsConversationHandler handler,
      DtoReplyStage replyStage, Promise<T> promise) {
    // Assumes the stage is a DtoErrorStage; any other stage type here throws ClassCastException.
    DtoErrorStage stage = (DtoErrorStage) replyStage;
    // Only the message text is kept, wrapped in a RuntimeException.
    promise.fail(new RuntimeException(stage.getError().getMessage()));
  }
}
