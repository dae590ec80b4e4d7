package de.obvara.tools.xmlrpc.servlet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * Converts between XML-RPC values and program values: a struct is a named {@link IArgs}, an
 * array an indexed one; nested values are converted too, scalars stay as they are.
 */
public class XmlRpcMarshaling {

	private XmlRpcMarshaling() {
	}

	/**
	 * The XML-RPC form of a program value: named args become a struct (map), indexed args a
	 * list.
	 */
	public static Object marshal(Object value) {
		if (value instanceof IArgs) {
			IArgs args = (IArgs) value;
			List<String> names = args.names();
			// Args count as named only if there is at least one name and none is null; empty args
			// become an empty list, and args with any null name a list whose names are lost.
			boolean named = !names.isEmpty() && names.stream().allMatch(n -> n != null);
			if (named) {
				Map<String, Object> map = new LinkedHashMap<>();
				for (Iterator<IArgs.IBinding> it = args.bindings(); it.hasNext();) {
					IArgs.IBinding binding = it.next();
					map.put(binding.getName(), marshal(binding.getValue()));
				}
				return map;
			}
			List<Object> list = new ArrayList<>();
			for (Object each : args.toArray()) {
				list.add(marshal(each));
			}
			return list;
		}
		if (value instanceof Map) {
			Map<String, Object> map = new LinkedHashMap<>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				// Keys become strings, as struct member names must be.
				map.put(String.valueOf(entry.getKey()), marshal(entry.getValue()));
			}
			return map;
		}
		if (value instanceof List) {
			List<Object> list = new ArrayList<>();
			for (Object each : (List<?>) value) {
				list.add(marshal(each));
			}
			return list;
		}
		return value;
	}

	/**
	 * The program form of an XML-RPC value: a struct becomes named args, an array indexed
	 * args.
	 */
	public static Object unmarshal(Object value) {
		// Recurses so nested structs and arrays become args too; keys are turned into strings.
		if (value instanceof Map) {
			IArgs args = Args.create();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				args.put(String.valueOf(entry.getKey()), unmarshal(entry.getValue()));
			}
			return args;
		}
		if (value instanceof List) {
			IArgs args = Args.create();
			for (Object each : (List<?>) value) {
				args.add(unmarshal(each));
			}
			return args;
		}
		return value;
	}
}
