/*
 * Wraps a response to remember the content type set through it and whether a body stream or writer
 * was obtained. This lets the base servlet skip its default reply once output has been taken.
 */
package com.rentatix.uls.servlet.base;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class FunctorServletResponse extends HttpServletResponseWrapper {

	private String contentType;

	private boolean replied = false;

	public FunctorServletResponse(HttpServletResponse response) {
		super(response);
	}

	public String getContentType() {
		return contentType;
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		// The response counts as replied as soon as the stream is fetched, even if nothing is
		// written.
		replied = true;
		return super.getOutputStream();
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		replied = true;
		return super.getWriter();
	}

	public boolean isReplied() {
		return replied;
	}

	@Override
	public void setContentType(String type) {
		super.setContentType(type);
		this.contentType = type;
	}
}
