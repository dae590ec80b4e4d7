package de.obvara.tools.functor;

/**
 * Builds {@link IArgs} by chained calls.
 */
public class ArgsBuilder {

	private final IArgs args;

	public ArgsBuilder() {
		this(Args.create());
	}

	public ArgsBuilder(IArgs args) {
		// Without args, new empty args are created. Otherwise the builder writes into the given
		// args directly.
		this.args = args == null ? Args.create() : args;
	}

	public ArgsBuilder add(Object value) {
		args.add(value);
		return this;
	}

	public IArgs getArgs() {
		return args;
	}

	/**
	 * Set the value at the (dotted) path.
	 */
	public ArgsBuilder put(String path, Object value) {
		// Nested args along a dotted path are created, replacing any value on the way that is not
		// args.
		ArgTools.putPath(args, path, value);
		return this;
	}

	public ArgsBuilder putAll(IArgs other) {
		ArgTools.putAll(args, other);
		return this;
	}
}
