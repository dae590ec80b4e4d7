package de.obvara.servlet.common;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The request as seen by a {@link CommonServlet}.
 */
public class CommonServletRequest extends HttpServletRequestWrapper {

	/**
	 * A plain wrapper; createRequest reuses one instead of wrapping twice.
	 */
	public CommonServletRequest(HttpServletRequest request) {
		super(request);
	}

}
