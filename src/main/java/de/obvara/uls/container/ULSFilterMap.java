/*
 * Maps a filter, looked up by filter-name in the servlet context, either to a URL pattern or to a
 * named servlet.
 */
package de.obvara.uls.container;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;

public class ULSFilterMap extends ULSAbstractMap {

	private ULSFilterConfig filterConfig;

	private ULSServletConfig servletConfig;

	public ULSFilterMap(ULSServletContext context) {
		super(context);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		String name = element.elementText("filter-name");
		setFilterConfig(getServletContext().getFilterConfig(name));
		name = element.elementText("servlet-name");
		setServletConfig(getServletContext().getServletConfig(name));
	}

	public ULSFilterConfig getFilterConfig() {
		return filterConfig;
	}

	public ULSServletConfig getServletConfig() {
		return servletConfig;
	}

	/**
	 * A map with no servlet config matches by URL pattern; ULSServletConfig.triggersMap selects
	 * only maps whose servlet config is that very instance.
	 */
	public boolean isPatternMap() {
		return getServletConfig() == null;
	}

	public void setFilterConfig(ULSFilterConfig filterConfig) {
		this.filterConfig = filterConfig;
	}

	public void setServletConfig(ULSServletConfig servletConfig) {
		this.servletConfig = servletConfig;
	}

}
