/*
 * Servlet configuration that reads the servlet name, class, request synchronisation and
 * source/destination encodings from a configuration element. It instantiates the servlet
 * reflectively unless one was injected, and runs its lifecycle through the base class start and
 * stop. service starts the servlet on first use and calls it directly, optionally under a
 * per-config lock. It also builds, once, the chain of filter links mapped to this servlet, ending
 * in a link back to this config.
 */
package de.obvara.uls.container;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.string.Converter;
import de.obvara.tools.string.ConverterException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.uls.kernel.CPropertyNames;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.FilterChain;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class ULSServletConfig extends ULSAbstractConfig implements
		ServletConfig, CPropertyNames {

	private static ILogger Log = PACKAGE.Log;

	private Servlet servlet;

	private String destinationEncoding;

	private String servletClassName;

	private String servletName;

	private String sourceEncoding;

	/**
	 * Built lazily by getFilterChain and kept afterwards, so filter maps added to the context
	 * later do not appear in it.
	 */
	private ULSFilterChain filterChain;

	private boolean synchronizeRequests = false;

	/**
	 * Private monitor used only when synchronizeRequests is set, so requests to this servlet run
	 * one at a time without blocking other configs.
	 */
	private Object servletLock = new Object();

	public ULSServletConfig(ULSServletContext context) {
		super(context);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// super.configure must run first, because the init parameters it stores are read below.
		super.configure(element);
		setServletName(element.elementText("servlet-name"));
		setServletClassName(element.elementText("servlet-class"));
		try {
			// SynchronizeRequests is read first and then serves as the default for synchronize, so
			// synchronize wins when both are given; a ConverterException from any conversion
			// becomes a ConfigurationException.
			setSynchronizeRequests(Converter.asBooleanChecked(
					getInitParameter("SynchronizeRequests"), false));
			setSynchronizeRequests(Converter.asBooleanChecked(
					getInitParameter("synchronize"), isSynchronizeRequests()));
			setSourceEncoding(Converter.asString(
					getInitParameter("SourceEncoding"),
					DEFAULT_SOURCEENCODING));
			setDestinationEncoding(Converter.asString(
					getInitParameter("DestinationEncoding"),
					DEFAULT_DESTINATIONENCODING));
		} catch (ConverterException e) {
			throw new ConfigurationException("servlet parameters invalid", e);
		}
		if (getServletClassName() == null) {
			throw new ConfigurationException("'servlet-class' may not be null");
		}
		if (getServlet() == null) {
			try {
				setServlet((Servlet) Class.forName(getServletClassName())
						.newInstance());
			} catch (ClassNotFoundException e) {
				throw new ConfigurationException("Servlet "
						+ getServletClassName() + " not found");
			} catch (InstantiationException e) {
				throw new ConfigurationException("Servlet "
						+ getServletClassName() + " can not be instantiated");
			} catch (IllegalAccessException e) {
				throw new ConfigurationException("Servlet "
						+ getServletClassName() + " can not be accessed");
			}
		}
	}

	protected ULSFilterChain createFilterChain() {
		// chain the filters mapped to this servlet, the last one leading to
		// the servlet itself
		ULSFilterChain servletChain = new ULSFilterChain(this);
		// Example with maps F1 and F2 for this servlet, in context order: after F1, head is F1 and
		// F1 leads to the servlet link; after F2, F1 leads to F2 and F2 to the servlet link. With
		// no matching map, head stays the servlet link itself, whose next is null.
		ULSFilterChain head = servletChain;
		ULSFilterChain tail = null;
		for (Iterator it = getUlsServletContext().getFilterMaps().iterator(); it
				.hasNext();) {
			ULSFilterMap map = (ULSFilterMap) it.next();
			if (!triggersMap(map)) {
				continue;
			}
			ULSFilterChain filterChain = new ULSFilterChain(map
					.getFilterConfig());
			if (head == servletChain) {
				head = filterChain;
			} else {
				tail.setNext(filterChain);
			}
			tail = filterChain;
			tail.setNext(servletChain);
		}
		return head;
	}

	/**
	 * The context creates the map, and this config is then attached to it as its target servlet.
	 */
	public ULSServletMap createServletMap() {
		ULSServletMap map = getUlsServletContext().createServletMap();
		map.setServletConfig(this);
		return map;
	}

	@Override
	protected void doStart() {
		try {
			getServlet().init(this);
		} catch (ServletException e) {
			Throwable rootCause = e.getRootCause() == null ? e : e
					.getRootCause();
			throw new ULSRuntimeException(rootCause);
		}
	}

	@Override
	protected void doStop() {
		try {
			getServlet().destroy();
		} catch (RuntimeException e) {
			// failures on destroy are ignored
		}
	}

	@Override
	protected String getConfigName() {
		return getServletName();
	}

	@Override
	protected String getConfigType() {
		return "Servlet";
	}

	public String getDestinationEncoding() {
		return destinationEncoding;
	}

	public ULSFilterChain getFilterChain() {
		if (filterChain == null) {
			filterChain = createFilterChain();
		}
		return filterChain;
	}

	public Servlet getServlet() {
		return servlet;
	}

	/**
	 * With no configured class name, a servlet injected through setServlet supplies its runtime
	 * class name, which is then cached.
	 */
	public String getServletClassName() {
		if (servletClassName == null && servlet != null) {
			servletClassName = servlet.getClass().getName();
		}
		return servletClassName;
	}

	/**
	 * Falls back to the class name, so log messages and getConfigName are non-null whenever a
	 * class name or a servlet is known.
	 */
	public String getServletName() {
		if (servletName == null) {
			servletName = getServletClassName();
		}
		return servletName;
	}

	public String getSourceEncoding() {
		return sourceEncoding;
	}

	public void halt() throws ServletException {
	}

	public boolean isSynchronizeRequests() {
		return synchronizeRequests;
	}

	public void release() throws ServletException {
	}

	@Override
	public void service(ServletRequest request, ServletResponse response,
			FilterChain next) throws IOException, ServletException {
		start();
		if (Log.isLoggable(Level.DEBUG)) {
			Log.log(Level.DEBUG, getServletName()
					+ ": starting servicing request");
		}
		if (isSynchronizeRequests()) {
			if (Log.isLoggable(Level.DEBUG)) {
				Log.log(Level.DEBUG, getServletName()
						+ ": setting synchronized lock");
			}
			synchronized (servletLock) {
				getServlet().service(request, response);
			}
			if (Log.isLoggable(Level.DEBUG)) {
				Log.log(Level.DEBUG, getServletName()
						+ ": released synchronized lock");
			}
		} else {
			getServlet().service(request, response);
		}
		if (Log.isLoggable(Level.DEBUG)) {
			Log.log(Level.DEBUG, getServletName()
					+ ": stopped servicing request");
		}
	}

	public void setDestinationEncoding(String destinationEncoding) {
		this.destinationEncoding = destinationEncoding;
	}

	public void setServlet(Servlet servlet) {
		this.servlet = servlet;
	}

	public void setServletClassName(String servletClassName) {
		if (servletClassName == null) {
			this.servletClassName = null;
			return;
		}
		this.servletClassName = servletClassName.trim();
	}

	/**
	 * A null name is ignored and any earlier name stays, whereas setServletClassName clears the
	 * class name on null.
	 */
	public void setServletName(String servletName) {
		if (servletName == null) {
			return;
		}
		this.servletName = servletName.trim();
	}

	public void setSourceEncoding(String sourceEncoding) {
		this.sourceEncoding = sourceEncoding;
	}

	public void setSynchronizeRequests(boolean synchronizeRequests) {
		this.synchronizeRequests = synchronizeRequests;
	}

	/**
	 * Identity comparison: only maps configured with this exact instance join its filter chain,
	 * and pattern maps never do.
	 */
	public boolean triggersMap(ULSFilterMap map) {
		return map.getServletConfig() == this;
	}

}
