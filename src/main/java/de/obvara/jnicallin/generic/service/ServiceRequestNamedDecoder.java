/*
 * Decoder for the named call style. No data gives an empty argument set, and a single String is
 * parsed by ArgTools.toArgs into named arguments. Any other shape of input is rejected with an
 * IOException.
 */
package de.obvara.jnicallin.generic.service;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;

public class ServiceRequestNamedDecoder extends ServiceRequestDecoder {
	private static final ILogger Log = PACKAGE.Log;

	public ServiceRequestNamedDecoder() {
		super();
	}

	@Override
	protected IArgs basicDecode(Object[] data) throws IOException {
		if (data.length == 0) {
			return Args.create();
		}
		if (data.length != 1 || !(data[0] instanceof String)) {
			throw new IOException("call style " + getContentType()
					+ " needs single string argument");
		}
		Object textdata = data[0];
		Log.trace("service call args\n{}", textdata);
		// The text is logged at trace level before parsing, so it appears in the log even when
		// parsing fails.
		return ArgTools.toArgs((String) textdata);
	}

	@Override
	public String getContentType() {
		return ServiceInvocationStrategy.CALL_STYLE_NAMED;
	}
}
