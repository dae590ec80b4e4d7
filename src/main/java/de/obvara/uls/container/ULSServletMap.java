/*
 * Binds a URL pattern to a servlet config that is already defined, looked up by name, and ranks
 * the mapping among other matches through getPriority.
 */
package de.obvara.uls.container;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.uls.kernel.CPropertyNames;

/**
 * Mapping of a Servlet
 *
 */
public class ULSServletMap extends ULSAbstractMap implements CPropertyNames {

	private ULSServletConfig servletConfig;

	public ULSServletMap(ULSServletContext servletContext) {
		super(servletContext);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// retrieve a servlet config with the right name
		String key = element.elementText("servlet-name");
		// The servlet must already be registered in the context; an unknown name throws
		// ConfigurationException that names both the servlet and the context.
		ULSServletConfig servletConfig = getServletContext()
				.getServletConfig(key);
		if (servletConfig == null) {
			throw new ConfigurationException("servlet '" + key
					+ "' not defined in servlet context '"
					+ getServletContext().getServletContextName() + "'");
		}
		setServletConfig(servletConfig);
	}

	/**
	 * 
	 * @return The priority of this servlet mapping; the highest matching
	 *         mapping is selected
	 * 
	 */
	public int getPriority() {
		if (isWildcardPath()) {
			return getPattern().length();
		}
		if (isWildcardExtension()) {
			return 0;
		}
		if (isDefaultServlet()) {
			return -1;
		}
		return Integer.MAX_VALUE;
	}

	public ULSServletConfig getServletConfig() {
		return servletConfig;
	}

	public boolean isDefaultServlet() {
		return "/".equals(getPattern());
	}

	public void setServletConfig(ULSServletConfig servletConfig) {
		this.servletConfig = servletConfig;
	}

}
