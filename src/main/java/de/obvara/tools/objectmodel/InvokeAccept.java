/*
 * Event raised after a successful invocation; the receiver is the event source and the method,
 * args and result ride along, all typed under the invokeAccept event type.
 */
package de.obvara.tools.objectmodel;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.functor.IArgs;

/**
 * Sent by an object after one of its methods ran successfully.
 */
public class InvokeAccept extends Event {

	public static final EventType<InvokeAccept> ID = new EventType<>("invokeAccept"); //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	/**
	 * These three fields are not serialized, so after deserialization getMethod, getArgs and
	 * getResult return null.
	 */
	private final transient IMethod method;

	private final transient IArgs args;

	private final transient Object result;

	public InvokeAccept(Object receiver, IMethod method, IArgs args, Object result) {
		super(receiver);
		this.method = method;
		this.args = args;
		this.result = result;
	}

	public IArgs getArgs() {
		return args;
	}

	@Override
	public EventType<InvokeAccept> getEventType() {
		return ID;
	}

	public IMethod getMethod() {
		return method;
	}

	public Object getReceiver() {
		return getSource();
	}

	public Object getResult() {
		return result;
	}
}
