package de.obvara.cloudsuite.gears.core.service.common.api;

import de.obvara.cloudsuite.gears.core.service.conversation.api.DtoConversationSnapshot;

/**
 * A conversational response allows transport of conversational snapshots.
 * <p>
 * Snapshots are used to represent the conversation state in a client. Clients
 * may use snapshots to redirect to resource URIs or operations to resume
 * conversations.
 */
public class ConversationalResponse {

	/**
	 * The current or the previous conversation snapshot.
	 */
	private DtoConversationSnapshot snapshot;

	/**
	 * May be null when no snapshot has been set; callers must not assume a conversation is
	 * present.
	 */
	public DtoConversationSnapshot getSnapshot() {
		return snapshot;
	}

	/**
	 * Replaces the whole snapshot reference; nothing is copied or merged with the previous one.
	 */
	public void setSnapshot(DtoConversationSnapshot snapshot) {
		this.snapshot = snapshot;
	}

}
