/*
 * Response built from a ULSEvent whose raw output stream is a NullOutputStream, created fresh on
 * each call to createRawStream.
 */
package de.obvara.uls.container;

import de.obvara.tools.stream.NullOutputStream;
import de.obvara.uls.kernel.ULSEvent;

import java.io.IOException;
import java.io.OutputStream;

public class DummyServletResponse extends ULSServletResponse {

	public DummyServletResponse(ULSEvent event) {
		super(event);
	}

	@Override
	protected OutputStream createRawStream() throws IOException {
		return new NullOutputStream();
	}

}
