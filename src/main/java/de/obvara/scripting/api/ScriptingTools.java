package de.obvara.scripting.api;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * Static helpers for scripting.
 */
public class ScriptingTools {

	/**
	 * A named argument of a frame.
	 */
	public static class Argument implements IArgs.IBinding {

		private final IArgs args;

		private final String name;

		protected Argument(IArgs args, String name) {
			this.args = args;
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Object getValue() {
			return args.get(name);
		}

		@Override
		public void setValue(Object value) {
			args.put(name, value);
		}
	}

	/**
	 * Declare the argument of the name in the frame: its value is the named argument, else the
	 * positional one at the index, else the default; from then on it is bound to the name.
	 */
	public static IArgs.IBinding declareArgument(IStackFrame frame, String name, int index, Object defaultValue) {
		// With no frame or frame args, the binding works on fresh args no frame sees.
		IArgs args = frame == null || frame.getArgs() == null ? Args.create() : frame.getArgs();
		// A named argument wins and is never overwritten.
		if (!args.isDefined(name)) {
			Object value = defaultValue;
			// A negative or out-of-range index, or a null positional value, falls back to the
			// default: args ("a", null), index 1, default 5 gives 5.
			if (index >= 0 && index < args.size()) {
				Object positional = args.get(index);
				if (positional != null) {
					value = positional;
				}
			}
			// Written back under the name, so later lookups by name find it.
			args.put(name, value);
		}
		return new Argument(args, name);
	}

	private ScriptingTools() {
	}
}
