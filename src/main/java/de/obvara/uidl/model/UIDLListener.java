package de.obvara.uidl.model;

import de.obvara.tools.functor.IArgs;

/**
 * A listener of a UI description: when the event of the name occurs, its model is performed.
 */
public class UIDLListener {

	private String event;

	private UIDLModel model;

	public UIDLListener() {
		super();
	}

	public String getEvent() {
		return event;
	}

	public UIDLModel getModel() {
		return model;
	}

	/**
	 * Perform the model if the event is the one listened to.
	 */
	public void handle(String eventName, UIDLScope scope, IArgs args) {
		if (model != null && (event == null || event.equals(eventName))) {
			model.perform(scope, args);
		}
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public void setModel(UIDLModel model) {
		this.model = model;
	}
}
