package de.obvara.security.device.common;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceFilter;
import de.obvara.tools.javascript.AbstractJSQuery;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

/**
 * Creates {@link IDeviceFilter}s from their specification.
 */
public class DeviceFilterTools {

	/**
	 * A filter evaluating a script expression on the variable "device".
	 */
	protected static class DeviceJSQuery extends AbstractJSQuery implements IDeviceFilter {

		protected DeviceJSQuery(String expression) {
			super(expression);
		}

		@Override
		public boolean accept(IDevice device) {
			// The script sees the device under the name "device".
			return queryObject("device", device); //$NON-NLS-1$
		}
	}

	/**
	 * The filter for <code>value</code>: a filter as it is, a script expression
	 * (on "device") or, for null or an empty string, <code>null</code> (no filter).
	 */
	public static IDeviceFilter createFilter(Object value) throws ObjectCreationException {
		if (value == null) {
			return null;
		}
		if (value instanceof IDeviceFilter) {
			return (IDeviceFilter) value;
		}
		if (value instanceof String) {
			if (StringTools.isEmpty((String) value)) {
				return null;
			}
			// Any exception from building the query becomes an ObjectCreationException.
			try {
				return new DeviceJSQuery((String) value);
			} catch (Exception e) {
				throw new ObjectCreationException(e);
			}
		}
		// Values of any other type are rejected.
		throw new ObjectCreationException("can't create IDeviceFilter from " + value); //$NON-NLS-1$
	}

	private DeviceFilterTools() {
	}

}
