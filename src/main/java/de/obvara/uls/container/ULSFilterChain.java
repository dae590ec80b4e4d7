/*
 * One link in the chain built by ULSServletConfig. It binds a config to the link after it, and
 * doFilter hands the request, the response and that next link to the config's service method.
 */
package de.obvara.uls.container;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class ULSFilterChain implements FilterChain {

	private final ULSAbstractConfig config;

	private FilterChain next;

	public ULSFilterChain(ULSAbstractConfig config) {
		this.config = config;
	}

	public ULSAbstractConfig getConfig() {
		return config;
	}

	public void setNext(FilterChain next) {
		this.next = next;
	}

	public FilterChain getNext() {
		return next;
	}

	public void doFilter(ServletRequest request, ServletResponse response)
			throws IOException, ServletException {
		// next is null for the servlet's own last link; ULSServletConfig.service does not use it.
		config.service(request, response, getNext());
	}

}
