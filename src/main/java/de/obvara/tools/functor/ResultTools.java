package de.obvara.tools.functor;

import java.util.Iterator;

/**
 * Helpers for call results shaped by the caller. The call args may hold a "result" block naming
 * result properties; each is either a boolean (return it or not) or args with the flags "return"
 * (put the property into the result) and "display" (show it to the user).
 */
public class ResultTools {

	public static final String ARG_RESULT = "result"; //$NON-NLS-1$

	public static final String PROPERTY_DISPLAY = "display"; //$NON-NLS-1$

	public static final String PROPERTY_RETURN = "return"; //$NON-NLS-1$

	/**
	 * The result args with the properties removed whose descriptor in the call args says not to
	 * return them.
	 */
	public static IArgs createResult(IArgs result, IArgs callArgs) {
		if (result == null) {
			// A null result yields empty args, never null.
			return Args.create();
		}
		IArgs filtered = Args.create();
		for (Iterator<IArgs.IBinding> it = result.bindings(); it.hasNext();) {
			IArgs.IBinding b = it.next();
			// Unnamed bindings cannot be addressed by a descriptor, so they are always kept.
			if (b.getName() == null) {
				filtered.add(b.getValue());
			} else if (isPropertyReturn(getPropertyDescriptor(callArgs, b.getName()), true)) {
				filtered.put(b.getName(), b.getValue());
			}
		}
		return filtered;
	}

	/**
	 * The descriptor of the result property in the call args, or null if the caller gave none.
	 */
	public static IArgs getPropertyDescriptor(IArgs callArgs, String property) {
		// The descriptor path is "result.<property>", for example "result.size". A property with
		// dots reaches deeper into nested args.
		Object value = ArgTools.getPath(callArgs, ARG_RESULT + "." + property); //$NON-NLS-1$
		if (value == null) {
			return null;
		}
		if (value instanceof IArgs) {
			return (IArgs) value;
		}
		// A plain value such as false is wrapped as {return: false}, so isPropertyReturn reads it
		// as the return flag.
		return Args.createNamed(PROPERTY_RETURN, value);
	}

	public static boolean isPropertyDisplay(IArgs descriptor, boolean defaultValue) {
		return descriptor == null ? defaultValue : ArgTools.getBool(descriptor, PROPERTY_DISPLAY, defaultValue);
	}

	public static boolean isPropertyReturn(IArgs descriptor, boolean defaultValue) {
		return descriptor == null ? defaultValue : ArgTools.getBool(descriptor, PROPERTY_RETURN, defaultValue);
	}

	private ResultTools() {
	}
}
