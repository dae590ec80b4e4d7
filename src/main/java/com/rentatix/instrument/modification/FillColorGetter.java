/*
 * Returns the fill colour that `ModificationEnvironment` holds for the application window taken
 * from the call arguments. It also relays the environment's events to its own listeners. The
 * constructor subscribes to the shared environment and never unsubscribes, so each instance stays
 * registered for the life of that environment.
 */
package com.rentatix.instrument.modification;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

public class FillColorGetter implements IFunctor, INotificationSupport,
		INotificationListener {

	/**
	 * This holds the getter's own listeners, separate from the environment's, so widgets can
	 * subscribe to the getter.
	 */
	private EventDispatcher dispatcher;

	public FillColorGetter() {
		super();
		this.dispatcher = new EventDispatcher(this);
		ModificationEnvironment.get().addNotificationListener(
				AttributeChangedEvent.ID, this);
	}

	public void addNotificationListener(EventType newEventType,
			INotificationListener newListener) {
		this.dispatcher.addNotificationListener(newEventType, newListener);
	}

	/**
	 * Each event received from the environment is passed on unchanged, with no filtering by
	 * attribute.
	 */
	public void handleEvent(Event newEvent) {
		triggerEvent(newEvent);
	}

	public Object perform(IFunctorCall call) throws FunctorException {
		IApplicationWindow appWindow = ApplicationTools
				.getApplicationWindow(call.getArgs());
		return ModificationEnvironment.get().getFillColor(appWindow);
	}

	public void removeNotificationListener(EventType newEventType,
			INotificationListener newListener) {
		this.dispatcher.removeNotificationListener(newEventType, newListener);
	}

	protected void triggerChanged(Object attribute, Object oldValue,
			Object newValue) {
		triggerEvent(new AttributeChangedEvent(this, attribute, oldValue,
				newValue));
	}

	protected void triggerEvent(Event newEvent) {
		this.dispatcher.triggerEvent(newEvent);
	}
}
