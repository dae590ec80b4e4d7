package de.obvara.cloudsuite.gears.core.service.common.api;

/**
 * An object carrying named options (see {@link FlowOptions}).
 */
public interface IOptionSupport {

	/**
	 * The option <code>name</code>, null if not set.
	 */
	public Object getOption(String name);

	public void setOption(String name, Object value);

}
