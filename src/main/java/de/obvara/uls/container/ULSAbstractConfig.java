/*
 * Shared base for configurations such as ULSServletConfig and ULSFilterConfig. It reads init-param
 * name/value pairs from a configuration element, exposes them through the servlet-API style
 * getters and tracks a started flag. Subclasses supply doStart, doStop, naming and service. start
 * and stop wrap those hooks with logging and flag handling under the instance lock, so doStart
 * runs at most once until stop or a failed start clears the flag.
 */
package de.obvara.uls.container;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public abstract class ULSAbstractConfig implements IElementConfigurable {

	private static final String DEFAULT_NAME = "config";
	/**
	 * Shared by all instances and incremented on each createDefaultName call, which gives the
	 * names config0, config1 and so on.
	 */
	private static int Counter = 0;

	private static ILogger Log = PACKAGE.Log;

	public static String createDefaultName() {
		return DEFAULT_NAME + String.valueOf(Counter++);
	}

	private final ULSServletContext ulsServletContext;

	private Map initParameters = new HashMap();

	private boolean started = false;

	public ULSAbstractConfig(ULSServletContext ulsServletContext) {
		super();
		this.ulsServletContext = ulsServletContext;
	}

	/**
	 * Each init-param child adds its param-name/param-value pair; a repeated name keeps the last
	 * value, since putInitParameter overwrites the map entry.
	 */
	public void configure(IElement element) throws ConfigurationException {
		Iterator it = element.elementIterator("init-param");
		while (it.hasNext()) {
			IElement initParamElement = (IElement) it.next();
			String name = initParamElement.element("param-name").getText();
			String value = initParamElement.element("param-value").getText();
			putInitParameter(name, value);
		}
	}

	protected abstract void doStart();

	protected abstract void doStop();

	protected abstract String getConfigName();

	protected abstract String getConfigType();

	public String getInitParameter(String name) {
		return (String) initParameters.get(name);
	}

	public Enumeration getInitParameterNames() {
		return Collections.enumeration(initParameters.keySet());
	}

	public ServletContext getServletContext() {
		return ulsServletContext;
	}

	public ULSServletContext getUlsServletContext() {
		return ulsServletContext;
	}

	protected synchronized boolean isStarted() {
		return started;
	}

	public void putInitParameter(String name, String value) {
		initParameters.put(name, value);
	}

	public abstract void service(ServletRequest request,
			ServletResponse response, FilterChain next) throws IOException,
			ServletException;

	protected synchronized void setStarted(boolean started) {
		this.started = started;
	}

	/**
	 * The started flag is set before doStart; a doStart that throws clears it again, so a later
	 * start retries.
	 */
	public synchronized void start() {
		if (isStarted()) {
			return;
		}
		setStarted(true);

		Log.log(Level.DEBUG, "starting " + getConfigType() + " "
				+ getConfigName());
		try {
			doStart();
			Log.log(Level.INFO, "started " + getConfigType() + " "
					+ getConfigName());
		} catch (RuntimeException e) {
			Log.log(Level.SEVERE, "failed starting " + getConfigType() + "\\"
					+ getConfigName());
			setStarted(false);
			throw e;
		}
	}

	/**
	 * The flag is cleared before doStop, so doStop runs even when the config was never started,
	 * and the next start or service call starts it again.
	 */
	public synchronized void stop() {
		setStarted(false);
		doStop();
	}

}
