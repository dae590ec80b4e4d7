package de.obvara.web.service.common;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBElement;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.web.service.api.ServiceException;
import de.obvara.web.service.server.converter.SoapResult;

/**
 * Converts between the wire forms of SOAP arguments ({@link Map}, entries, JAXB elements) and
 * plain args. Loading this class registers the converters to {@link SoapResult} and to
 * {@link ServiceException}.
 */
public class MarshallingTools {

	/**
	 * Converts any throwable to a {@link ServiceException} (code 0) with its message.
	 */
	public static final IConverter<Throwable, ServiceException> EXCEPTION_CONVERTER = new IConverter<Throwable, ServiceException>() {
		@Override
		public ServiceException convert(Throwable source) throws ConversionException {
			// Falls back to the class name, so the fault never carries a null message.
			String message = source.getMessage() == null ? source.getClass().getName() : source.getMessage();
			return new ServiceException(0, message, source);
		}

		@Override
		public Class<?> getSourceType() {
			return Throwable.class;
		}

		@Override
		public Class<?> getTargetType() {
			return ServiceException.class;
		}
	};

	static {
		// The converters are registered once, when this class is first initialized, for example by
		// a call to unmarshal.
		ConverterRegistry.get().registerConverter(SoapResult.CONVERTER);
		ConverterRegistry.get().registerConverter(EXCEPTION_CONVERTER);
	}

	/**
	 * Plain args from SOAP args: nested maps become args, JAXB elements their values, lists and
	 * arrays are converted element by element; null gives empty args.
	 */
	public static IArgs unmarshal(IArgs args) {
		// Always builds a fresh args rather than returning the input; null input gives it empty.
		Args result = Args.create();
		if (args == null) {
			return result;
		}
		for (Iterator<IArgs.IBinding> it = args.bindings(); it.hasNext();) {
			IArgs.IBinding binding = it.next();
			Object value = unmarshalValue(binding.getValue());
			// A null name stays positional in the result.
			if (binding.getName() == null) {
				result.add(value);
			} else {
				result.put(binding.getName(), value);
			}
		}
		return result;
	}

	/**
	 * The plain form of a value received in SOAP args.
	 */
	public static Object unmarshalValue(Object value) {
		if (value instanceof JAXBElement) {
			// Unwraps recursively, so nested JAXB elements reduce to their innermost value.
			return unmarshalValue(((JAXBElement<?>) value).getValue());
		}
		if (value instanceof MapEntry) {
			// A lone entry becomes args with one named binding. Its key is passed to put as it
			// stands, even when null.
			Args single = Args.create();
			single.put(((MapEntry) value).getKey(), unmarshalValue(((MapEntry) value).getValue()));
			return single;
		}
		if (value instanceof SoapResult) {
			SoapResult result = (SoapResult) value;
			// Checked in the order map, items, value: a result with several of these set yields
			// only the first one found.
			if (result.getMap() != null) {
				return unmarshal(result.getMap());
			}
			if (result.getItems() != null) {
				return unmarshalValue(result.getItems());
			}
			// The simple value is returned unconverted, and the result's type name is dropped.
			return result.getValue();
		}
		if (value instanceof IArgs) {
			return unmarshal((IArgs) value);
		}
		// Any collection, sets included, becomes a list in its iterator's order.
		if (value instanceof Collection) {
			List<Object> list = new ArrayList<>();
			for (Object item : (Collection<?>) value) {
				list.add(unmarshalValue(item));
			}
			return list;
		}
		// Primitive arrays such as byte[] are returned as they are, so binary values survive.
		// Object arrays become Object[].
		if (value != null && value.getClass().isArray() && !value.getClass().getComponentType().isPrimitive()) {
			Object[] array = new Object[Array.getLength(value)];
			for (int i = 0; i < array.length; i++) {
				array[i] = unmarshalValue(Array.get(value, i));
			}
			return array;
		}
		return value;
	}

	private MarshallingTools() {
	}
}
