package de.obvara.tools.objectmodel;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.functor.IArgs;

/**
 * Sent by an object before one of its methods runs; a listener may veto the invocation.
 */
public class InvokeIntercept extends Event {

	public static final EventType<InvokeIntercept> ID = new EventType<>("invokeIntercept"); //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	/**
	 * Method and args are transient: after deserialization both getters return null.
	 */
	private final transient IMethod method;

	private final transient IArgs args;

	public InvokeIntercept(Object receiver, IMethod method, IArgs args) {
		super(receiver);
		this.method = method;
		this.args = args;
	}

	public IArgs getArgs() {
		return args;
	}

	@Override
	public EventType<InvokeIntercept> getEventType() {
		return ID;
	}

	public IMethod getMethod() {
		return method;
	}

	public Object getReceiver() {
		return getSource();
	}
}
