/*
 * Forwards a named call with its arguments, wrapped in Args, to a server object and reports
 * failures as GenericCallException. A server implementing IInvocationSupport dispatches the call
 * itself; any other server goes through ObjectModelTools. The server is read anew on each call, so
 * a setServer change applies from the next call on.
 */
package de.obvara.jnicallin.generic.objectmodel;

import de.obvara.jnicallin.generic.AbstractInvocationStrategy;
import de.obvara.jnicallin.generic.GenericCallException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.objectmodel.ObjectModelTools;
import de.obvara.tools.reflect.IInvocationSupport;
import de.obvara.tools.reflect.MethodException;

public class ObjectModelBasedInvocationStrategy extends AbstractInvocationStrategy {

	private Object server;

	public ObjectModelBasedInvocationStrategy() {
		super();
	}

	public ObjectModelBasedInvocationStrategy(Object server) {
		super();
		this.server = server;
	}

	@Override
	public Object callArgs(String name, Object[] args) throws GenericCallException {
		Args invocationArgs = new Args(args);
		try {
			if (getServer() instanceof IInvocationSupport) {
				return ((IInvocationSupport) getServer()).invoke(name, invocationArgs);
			}
			return ObjectModelTools.invoke(getServer(), name, invocationArgs);
		} catch (MethodException e) {
			// The cause is wrapped when present, so callers see the underlying error rather than
			// its MethodException wrapper; without a cause the MethodException itself is wrapped.
			Throwable effective = e.getCause() == null ? e : e.getCause();
			throw new GenericCallException(effective);
		}
	}

	public Object getServer() {
		return server;
	}

	public void setServer(Object server) {
		this.server = server;
	}
}
