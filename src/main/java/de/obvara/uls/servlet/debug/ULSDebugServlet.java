package de.obvara.uls.servlet.debug;

import de.obvara.uls.servlet.kernel.ULSGenericServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * A debug servlet not providing any output.
 */
public class ULSDebugServlet extends ULSGenericServlet {

	/**
	 * Creates a new instance of this class.
	 */
	public ULSDebugServlet() {
		super();
	}

	/**
	 * The body is empty, so every request gets no output and the response is left exactly as the
	 * container supplied it.
	 */
	public void service(final ServletRequest request, final ServletResponse response) throws ServletException,
			IOException {
	}
}
