/*
 * Decoder for the indexed style that passes the whole data array to Args.createIndexed as
 * positional arguments, with no check on their count or types.
 */
package de.obvara.jnicallin.generic.service;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;

public class ServiceRequestIndexedDecoder extends ServiceRequestDecoder {
	private static final ILogger Log = PACKAGE.Log;

	public ServiceRequestIndexedDecoder() {
		super();
	}

	@Override
	protected IArgs basicDecode(Object[] data) throws IOException {
		return Args.createIndexed(data);
	}

	@Override
	public String getContentType() {
		return ServiceInvocationStrategy.CALL_STYLE_INDEXED;
	}
}
