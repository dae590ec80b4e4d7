package de.obvara.servlet.common;

import javax.servlet.ServletResponse;

/**
 * A result that sets up the servlet response (content type, headers) before it is written.
 */
public interface IResponseCustomizer {

	/**
	 * Must run before the body is written, because a committed response ignores content type and
	 * header changes.
	 */
	public void customize(ServletResponse response);

}
