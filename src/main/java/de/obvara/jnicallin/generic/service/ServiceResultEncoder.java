/*
 * Base class for result encoders, with a static registry keyed by content type. Loading this class
 * registers the native, JSON and named encoders. encode is final and delegates to basicEncode. Two
 * helpers serve subclasses. convert turns a File, an ILocator, an ILocatorSupport or a byte array
 * into a transferable value: by value as name plus Base64 content, or by reference as a path,
 * depending on the byValue flag, which defaults to false. wrap passes argument sets, maps, arrays,
 * collections and iterators through, and puts any other value in a single-entry Args.
 */
package de.obvara.jnicallin.generic.service;

import de.obvara.tools.encoding.Base64;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class ServiceResultEncoder implements IServiceResultEncoder {

	static private final ILogger Log = PACKAGE.Log;

	/**
	 * Holds one instance per content type; registering again with the same content type replaces
	 * it.
	 */
	static final private Map<String, IServiceResultEncoder> Registry = new HashMap<>();

	static {
		registerEncoder(new ServiceResultNativeEncoder());
		registerEncoder(new ServiceResultJsonEncoder());
		registerEncoder(new ServiceResultNamedEncoder());
	}

	public static IServiceResultEncoder lookupEncoder(String contentType) {
		return Registry.get(contentType);
	}

	public static void registerEncoder(IServiceResultEncoder encoder) {
		Log.log(Level.DEBUG, "registering encoder for '" + encoder.getContentType() + "'");
		Registry.put(encoder.getContentType(), encoder);
	}

	/**
	 * Set per instance, and lookupEncoder returns the registered instance, so changing it affects
	 * every later call that uses that style.
	 */
	private boolean byValue = false;

	protected ServiceResultEncoder() {
		super();
	}

	protected abstract Object basicEncode(Object data) throws IOException;

	protected Object convert(Object result) throws IOException {
		// File is tested first, then ILocator, then ILocatorSupport. An object that is both a
		// locator and a locator support therefore takes the ILocator branch.
		if (result instanceof File) {
			if (isByValue()) {
				String name = ((File) result).getName();
				// By value, the whole file is read into memory, and only its name, without the
				// directory, is sent with the content.
				byte[] data = FileTools.toBytes((File) result);
				IArgs args = Args.create();
				args.put("name", name); //$NON-NLS-1$
				args.put("content", new String(Base64.encode(data))); //$NON-NLS-1$
				return args;
			} else {
				// By reference, only the absolute path is sent; the file is not read.
				String path = ((File) result).getAbsolutePath();
				IArgs args = Args.create();
				args.put("path", path); //$NON-NLS-1$
				return args;
			}
		}
		if (result instanceof ILocator) {
			if (isByValue()) {
				// Locators use their local name for by-value transfer and their full name as the
				// reference path.
				String name = ((ILocator) result).getLocalName();
				byte[] data = LocatorTools.getBytes((ILocator) result);
				IArgs args = Args.create();
				args.put("name", name); //$NON-NLS-1$
				args.put("content", new String(Base64.encode(data))); //$NON-NLS-1$
				return args;
			} else {
				String path = ((ILocator) result).getFullName();
				IArgs args = Args.create();
				args.put("path", path); //$NON-NLS-1$
				return args;
			}
		}
		if (result instanceof ILocatorSupport) {
			if (isByValue()) {
				// The support object is unwrapped to its locator and then encoded the same way as
				// an ILocator.
				String name = ((ILocatorSupport) result).getLocator().getLocalName();
				byte[] data = LocatorTools.getBytes(((ILocatorSupport) result).getLocator());
				IArgs args = Args.create();
				args.put("name", name); //$NON-NLS-1$
				args.put("content", new String(Base64.encode(data))); //$NON-NLS-1$
				return args;
			} else {
				String path = ((ILocatorSupport) result).getLocator().getFullName();
				IArgs args = Args.create();
				args.put("path", path); //$NON-NLS-1$
				return args;
			}
		}
		if (result instanceof byte[]) {
			// A byte array is always sent as a Base64 string, whatever byValue is set to.
			return new String(Base64.encode((byte[]) result));
		}
		// Any other value, including null, is returned unchanged.
		return result;
	}

	@Override
	public final Object encode(Object data) throws IOException {
		return basicEncode(data);
	}

	protected Object wrap(Object result) {
		// Container types pass through as they are. An Exception becomes {_exception: e}, and
		// anything else, including null and non-Exception throwables, becomes {_wrapped: value};
		// for example "abc" becomes {_wrapped: "abc"}.
		if (result instanceof IArgs) {
			return result;
		}
		if (result instanceof Map) {
			return result;
		}
		if (result instanceof Object[]) {
			return result;
		}
		if (result instanceof Collection<?>) {
			return result;
		}
		if (result instanceof Iterator<?>) {
			return result;
		}
		if (result instanceof Exception) {
			return Args.createNamed(IServiceResultEncoder.ARG__EXCEPTION, result);
		}
		return Args.createNamed(IServiceResultEncoder.ARG__WRAPPED, result);
	}

	public boolean isByValue() {
		return byValue;
	}

	public void setByValue(boolean byValue) {
		this.byValue = byValue;
	}

}
