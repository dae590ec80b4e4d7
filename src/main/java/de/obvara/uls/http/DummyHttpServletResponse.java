/*
 * Response whose raw stream is a NullOutputStream, so everything written through it is discarded.
 */
package de.obvara.uls.http;

import de.obvara.tools.stream.NullOutputStream;
import de.obvara.uls.kernel.ULSEvent;

import java.io.IOException;
import java.io.OutputStream;

public class DummyHttpServletResponse extends HttpServletResponse {

	public DummyHttpServletResponse(ULSEvent event) {
		super(event);
	}

	@Override
	protected OutputStream createRawStream() throws IOException {
		return new NullOutputStream();
	}

}
