/*
 * Filter configuration that names a javax.servlet.Filter class and instantiates it reflectively
 * during configure, unless a filter was set already. It drives the filter's lifecycle: doStart
 * calls init with this config and doStop calls destroy. service starts the filter on first use,
 * then passes the request on to the next chain link.
 */
package de.obvara.uls.container;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class ULSFilterConfig extends ULSAbstractConfig implements FilterConfig {

	private Filter filter;

	private String filterName;

	private String filterClassName;

	public ULSFilterConfig(ULSServletContext context) {
		super(context);
		// Replaced in configure by the filter-name text, even when that is null; getFilterName
		// then falls back to the class name.
		this.filterName = createDefaultName();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		setFilterName(element.elementText("filter-name"));
		setFilterClassName(element.elementText("filter-class"));
		if (getFilterClassName() == null) {
			throw new ConfigurationException("'filter-class' may not be null");
		}
		// A filter injected through setFilter before configure is kept; otherwise the class is
		// loaded with Class.forName and built with its no-argument constructor.
		if (getFilter() == null) {
			try {
				setFilter((Filter) Class.forName(getFilterClassName())
						.newInstance());
			} catch (ClassNotFoundException e) {
				throw new ConfigurationException("Servlet "
						+ getFilterClassName() + " not found");
			} catch (InstantiationException e) {
				throw new ConfigurationException("Servlet "
						+ getFilterClassName() + " can not be instantiated");
			} catch (IllegalAccessException e) {
				throw new ConfigurationException("Servlet "
						+ getFilterClassName() + " can not be accessed");
			}
		}
	}

	@Override
	protected void doStart() {
		try {
			getFilter().init(this);
		} catch (ServletException e) {
			throw new ULSRuntimeException(e);
		}
	}

	@Override
	protected void doStop() {
		getFilter().destroy();
	}

	@Override
	protected String getConfigName() {
		return getFilterName();
	}

	@Override
	protected String getConfigType() {
		return "Filter";
	}

	public Filter getFilter() {
		return filter;
	}

	public String getFilterClassName() {
		return filterClassName;
	}

	public String getFilterName() {
		if (filterName == null) {
			filterName = getFilterClassName();
		}
		return filterName;
	}

	@Override
	public void service(ServletRequest request, ServletResponse response,
			FilterChain next) throws IOException, ServletException {
		start();
		getFilter().doFilter(request, response, next);
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public void setFilterClassName(String filterClassName) {
		this.filterClassName = filterClassName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

}
