package de.obvara.servlet.common;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * The response as seen by a {@link CommonServlet}; it notes whether the servlet wrote to it
 * itself.
 */
public class CommonServletResponse extends HttpServletResponseWrapper {

	private boolean replied = false;

	public CommonServletResponse(HttpServletResponse response) {
		super(response);
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		// Set on taking the stream or writer, even if nothing is written; flushBuffer and
		// sendError do not set it.
		replied = true;
		return super.getOutputStream();
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		replied = true;
		return super.getWriter();
	}

	/**
	 * True once the output stream or writer was taken.
	 */
	public boolean isReplied() {
		return replied;
	}
}
