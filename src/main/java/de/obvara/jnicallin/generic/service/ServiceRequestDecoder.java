/*
 * Base class for call-data decoders, with a static registry keyed by content type. Loading this
 * class registers the indexed, named and JSON decoders. decode is final and delegates to
 * basicDecode, which subclasses implement.
 */
package de.obvara.jnicallin.generic.service;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class ServiceRequestDecoder implements IServiceRequestDecoder {
	/**
	 * A plain HashMap shared by all lookups; registering a second decoder with the same content
	 * type replaces the first.
	 */
	static final private Map<String, IServiceRequestDecoder> Registry = new HashMap<String, IServiceRequestDecoder>();

	static private final ILogger Log = PACKAGE.Log;

	static {
		// These are the three call styles that ServiceInvocationStrategy.init accepts, registered
		// under the same constants.
		registerDecoder(new ServiceRequestIndexedDecoder());
		registerDecoder(new ServiceRequestNamedDecoder());
		registerDecoder(new ServiceRequestJsonDecoder());
	}

	public static IServiceRequestDecoder lookupDecoder(String contentType) {
		return Registry.get(contentType);
	}

	public static void registerDecoder(IServiceRequestDecoder decoder) {
		Log.log(Level.DEBUG, "registering decoder for '"
				+ decoder.getContentType() + "'");
		Registry.put(decoder.getContentType(), decoder);
	}

	protected ServiceRequestDecoder() {
		super();
	}

	protected abstract IArgs basicDecode(Object[] data) throws IOException;

	@Override
	public final IArgs decode(Object[] data) throws IOException {
		return basicDecode(data);
	}
}
