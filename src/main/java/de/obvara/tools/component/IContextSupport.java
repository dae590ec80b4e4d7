package de.obvara.tools.component;

/**
 * A component that is given the context (its container or holder) it runs in.
 */
public interface IContextSupport {

	public Object getContext();

	/**
	 * Throws when the component can't work with the given context.
	 */
	public void setContext(Object context) throws ConfigurationException;

}
