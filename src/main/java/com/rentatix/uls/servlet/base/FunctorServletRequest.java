/*
 * Wraps the HTTP request unchanged, giving servlet code its own request type.
 */
package com.rentatix.uls.servlet.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class FunctorServletRequest extends HttpServletRequestWrapper {

	public FunctorServletRequest(HttpServletRequest request) {
		super(request);
	}

}
