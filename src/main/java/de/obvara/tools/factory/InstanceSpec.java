package de.obvara.tools.factory;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Describes how to obtain an object: either the object itself, or a factory (an {@link IFactory}
 * or its id) with the args to create it. In args a spec is stored as nested args
 * <code>{factory: id, args: {...}}</code>; a spec read from args shares its nested args, so
 * changes to {@link #getArgs()} are seen by the holder of the args.
 * 
 * @param <T>
 *            the type of the object
 */
public class InstanceSpec<T> {

	/**
	 * Key of the nested args in the args form.
	 */
	public static final String ARG_ARGS = "args"; //$NON-NLS-1$

	/**
	 * Key of the factory (an id or an IFactory) in the args form.
	 */
	public static final String ARG_FACTORY = "factory"; //$NON-NLS-1$

	/**
	 * The spec of nothing: no object, no factory, empty args.
	 */
	@SuppressWarnings("rawtypes")
	public static final InstanceSpec EMPTY_SPEC = new InstanceSpec<Object>(Object.class, null, null, null) {
		// A fresh empty args on each call, so changes made through this shared constant are never
		// kept.
		@Override
		public IArgs getArgs() {
			return Args.create();
		}

		@Override
		public void setFactory(Object factory) {
			// Refused because EMPTY_SPEC is shared by all callers.
			throw new UnsupportedOperationException("EMPTY_SPEC is immutable"); //$NON-NLS-1$
		}
	};

	/**
	 * A spec from its args form <code>{factory: ..., args: {...}}</code>; the nested args are
	 * created in the spec args if missing.
	 */
	public static <T> InstanceSpec<T> createFromArgs(Class<T> type, IArgs specArgs) {
		// May be null: a spec read from args can lack a factory.
		Object factory = specArgs.get(ARG_FACTORY);
		Object args = specArgs.get(ARG_ARGS);
		// A missing or non-args value is replaced by empty args written back, so spec and holder
		// share the same nested args.
		if (!(args instanceof IArgs)) {
			args = Args.create();
			specArgs.put(ARG_ARGS, args);
		}
		InstanceSpec<T> spec = new InstanceSpec<>(type, null, factory, (IArgs) args);
		// Kept so setFactory writes back into these args and toArgs returns them unchanged.
		spec.specArgs = specArgs;
		return spec;
	}

	/**
	 * A spec of a factory (an {@link IFactory} or its id) and the args to create with.
	 */
	public static <T> InstanceSpec<T> createFromFactory(Class<T> type, Object factory, IArgs args) {
		// Null args become empty args so getArgs never returns null.
		return new InstanceSpec<>(type, null, factory, args == null ? Args.create() : args);
	}

	/**
	 * A spec of an existing object.
	 */
	public static <T> InstanceSpec<T> createFromInstance(Class<T> type, T instance) {
		return new InstanceSpec<>(type, instance, null, Args.create());
	}

	/**
	 * A new spec without object and factory.
	 */
	public static <T> InstanceSpec<T> createNew(Class<T> type) {
		return new InstanceSpec<>(type, null, null, Args.create());
	}

	/**
	 * The spec at the path of the args: an object of the type, a factory, a factory id or the args
	 * form; the default if the path holds nothing.
	 */
	@SuppressWarnings("unchecked")
	public static <T> InstanceSpec<T> get(IArgs args, String path, Class<T> type, InstanceSpec<T> defaultSpec) {
		// The checks run in order: an IArgs value is always read as args form, and a String always
		// as a factory id, whatever the type.
		Object value = ArgTools.getPath(args, path);
		if (value == null) {
			return defaultSpec;
		}
		if (value instanceof InstanceSpec) {
			return (InstanceSpec<T>) value;
		}
		if (value instanceof IArgs) {
			return createFromArgs(type, (IArgs) value);
		}
		if (value instanceof IFactory || value instanceof String) {
			// An IFactory that is itself of the wanted type is the object, not the factory to
			// create it.
			if (type != null && type.isInstance(value) && !(value instanceof String)) {
				return createFromInstance(type, (T) value);
			}
			return createFromFactory(type, value, Args.create());
		}
		// Any other value is taken as the object itself.
		return createFromInstance(type, (T) value);
	}

	/**
	 * The spec at the path of the args; a new (args form) spec is put there if the path holds
	 * nothing.
	 */
	public static <T> InstanceSpec<T> getOrCreate(IArgs args, String path, Class<T> type) {
		// A null default, so null here means the path holds nothing.
		InstanceSpec<T> spec = get(args, path, type, null);
		if (spec == null) {
			IArgs specArgs = Args.create();
			// The new args are put at the path first, so later changes to the spec reach the
			// holder.
			ArgTools.putPath(args, path, specArgs);
			spec = createFromArgs(type, specArgs);
		}
		return spec;
	}

	/**
	 * Store the spec at the path of the args (in args form unless it is an object; null for none).
	 */
	@SuppressWarnings("rawtypes")
	public static void put(IArgs args, String path, InstanceSpec spec) {
		if (spec == null) {
			ArgTools.putPath(args, path, null);
		} else if (spec.isInstance()) {
			ArgTools.putPath(args, path, spec.getInstance());
		} else {
			ArgTools.putPath(args, path, spec.toArgs());
		}
	}

	private final Class<T> type;

	private final T instance;

	private Object factory;

	private final IArgs args;

	private IArgs specArgs;

	protected InstanceSpec(Class<T> type, T instance, Object factory, IArgs args) {
		this.type = type;
		this.instance = instance;
		this.factory = factory;
		this.args = args;
	}

	/**
	 * @return the object, or a new one created by the factory with the args
	 */
	@SuppressWarnings("unchecked")
	public T createInstance() throws ObjectCreationException {
		// A held object is returned itself, not a new one per call.
		if (instance != null) {
			return instance;
		}
		Object result = getRealFactory().createInstance(getArgs());
		// Checked only when a type is known; a null result passes.
		if (type != null && result != null && !type.isInstance(result)) {
			throw new ObjectCreationException("created object " + result + " is no " + type.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return (T) result;
	}

	/**
	 * @return the args to create with (shared, modifiable)
	 */
	public IArgs getArgs() {
		return args;
	}

	/**
	 * @return the factory as given: an {@link IFactory}, its id, or null
	 */
	public Object getFactory() {
		return factory;
	}

	/**
	 * @return the id of the factory or null
	 */
	@SuppressWarnings("rawtypes")
	public String getFactoryId() {
		if (factory instanceof IFactory) {
			return ((IFactory) factory).getId();
		}
		// Any other factory value is given as its String.valueOf text.
		return factory == null ? null : String.valueOf(factory);
	}

	public T getInstance() {
		return instance;
	}

	/**
	 * @return the factory, looked up in the {@link Outlet} if given by id
	 * @throws ObjectCreationException
	 *             if there is no factory or the id is unknown
	 */
	@SuppressWarnings("rawtypes")
	public IFactory getRealFactory() throws ObjectCreationException {
		if (factory instanceof IFactory) {
			return (IFactory) factory;
		}
		if (factory == null) {
			throw new ObjectCreationException("no factory specified"); //$NON-NLS-1$
		}
		// Looked up on every call, so a factory re-registered under the id is picked up.
		IFactory result = Outlet.get().lookupFactory(String.valueOf(factory));
		if (result == null) {
			throw new ObjectCreationException("no factory '" + factory + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	public Class<T> getType() {
		return type;
	}

	/**
	 * @return true if the spec holds the object itself
	 */
	public boolean isInstance() {
		return instance != null;
	}

	/**
	 * @return true if the spec holds neither an object nor a factory
	 */
	public boolean isInstanceUndefined() {
		// True for createNew specs and EMPTY_SPEC.
		return instance == null && factory == null;
	}

	/**
	 * Set the factory (an {@link IFactory} or its id); a spec read from args updates them.
	 */
	public void setFactory(Object factory) {
		this.factory = factory;
		// Keeps the args form in step with the spec.
		if (specArgs != null) {
			specArgs.put(ARG_FACTORY, factory);
		}
	}

	/**
	 * @return the args form <code>{factory: ..., args: {...}}</code> of the spec
	 */
	public IArgs toArgs() {
		// A spec read from args returns those same args, not a copy.
		if (specArgs != null) {
			return specArgs;
		}
		IArgs result = Args.create();
		// An IFactory is stored by its id, so the args hold only text; a null factory stays null.
		result.put(ARG_FACTORY, factory instanceof IFactory ? getFactoryId() : factory);
		result.put(ARG_ARGS, getArgs());
		return result;
	}

	@Override
	public String toString() {
		return "InstanceSpec " + (instance != null ? instance : factory) + " " + args; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
