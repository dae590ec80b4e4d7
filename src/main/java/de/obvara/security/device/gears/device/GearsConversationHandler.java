/*
 * Drives a server-side conversation: each call posts a request, stores the snapshot from the
 * reply, and hands the snapshot's reply stage to an IReplyStageHandler adapter that completes the
 * caller's promise. The stored snapshot is shared state. Acknowledge and cancel read its
 * conversation handle, so a successful call() must come before them. Transport failures fail the
 * promise instead of throwing.
 */
package de.obvara.security.device.gears.device;

import de.obvara.cloudsuite.gears.core.service.common.api.ConversationalResponse;
import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoConversationSnapshot;
import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoReplyStage;
import de.obvara.cloudsuite.gears.core.service.conversation.api.RequestAcknowledge;
import de.obvara.cloudsuite.gears.core.service.conversation.api.RequestCancel;
import de.obvara.cloudsuite.gears.core.service.conversation.api.ResponseAcknowledge;
import de.obvara.cloudsuite.gears.core.service.conversation.api.ResponseCancel;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.authenticate.UserPasswordCredential;
import de.obvara.tools.concurrent.Promise;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.WebApplicationException;

public class GearsConversationHandler {

  private GearsClient client;

  /**
   * Replaced on every handled response; null until the first successful call.
   */
  private DtoConversationSnapshot currentSnapshot;

  private UserPasswordCredential credential;

  public GearsConversationHandler(GearsClient client,
      UserPasswordCredential credential) {
    this.client = client;
    this.credential = credential;
  }

  public <T> void call(String resource, Object request,
      Class<? extends ConversationalResponse> resultClass, Promise<T> promise) {
    ConversationalResponse resp;
    try {
      resp = client.call(resource, credential, request, resultClass);
    } catch (GeneralSecurityException | IOException | ProcessingException
        | WebApplicationException e) {
      // Transport and HTTP errors end the call here, and the snapshot keeps its previous value.
      promise.fail(e);
      return;
    }
    handleResponse(resp, promise);
  }

  public void callAcknowledge(Object value, Promise<?> promise) {

    RequestAcknowledge requestAcknowledge = new RequestAcknowledge();
    requestAcknowledge
        .setConversationHandle(currentSnapshot.getConversationHandle());
    // inReplyTo names the reply stage received last, so this acknowledges exactly that stage.
    requestAcknowledge.setInReplyTo(currentSnapshot.getReplyStage().getId());
    requestAcknowledge.setValue(value);
    call("flow/conversation/acknowledge", requestAcknowledge,
        ResponseAcknowledge.class, promise);
  }

  public void callAcknowledge(Promise<?> promise) {
    callAcknowledge(null, promise);
  }

  /**
   * Runs synchronously and returns nothing; failures are only logged, and the stored snapshot is
   * not updated from the cancel reply.
   */
  public void callCancel() {
    RequestCancel requestCancel = new RequestCancel();
    requestCancel
        .setConversationHandle(currentSnapshot.getConversationHandle());
    try {
      client.call("flow/conversation/cancel", credential, requestCancel,
          ResponseCancel.class);
    } catch (GeneralSecurityException | IOException | ProcessingException
        | WebApplicationException e) {
      PACKAGE.Log.warn(e.getMessage(), e);
    }
  }

  protected void handleResponse(ConversationalResponse resp,
      Promise<?> promise) {
    // The snapshot is stored before the adapter runs, so a handler that calls callAcknowledge
    // already sees this reply's handle and stage.
    currentSnapshot = resp.getSnapshot();
    DtoReplyStage replyStage = currentSnapshot.getReplyStage();
    IReplyStageHandler adapter =
        AdapterTools.getAdapter(replyStage, IReplyStageHandler.class, null);
    // No handler adapts this stage type, so the promise fails with UnsupportedOperationException.
    if (adapter == null) {
      promise.fail(new UnsupportedOperationException());
      return;
    }
    adapter.extractResult(this, replyStage, promise);
  }

}
