package de.obvara.javascript.engine.mozilla;

import java.lang.reflect.Constructor;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import de.obvara.javascript.engine.IJSEngine;
import de.obvara.javascript.engine.JSEngine;
import de.obvara.tools.facade.IFacade;

/**
 * A base for the scripting objects: a Rhino scriptable wrapping a Java object ({@link #getImpl()}).
 * Each class publishes its functions once on its prototype ({@link #publish()}); instances get
 * the prototype registered with the engine.
 */
public abstract class JSSObject extends ScriptableObject implements IFacade {

	private static final long serialVersionUID = 1L;

	/**
	 * Register the instance as the prototype of its class with the engine and publish the
	 * functions of the class on it.
	 */
	public static void definePrototype(IJSEngine engine, JSSObject prototype) {
		// Registered before publishing, so the prototype already has its parent scope and Object
		// prototype when the functions are defined on it.
		engine.registerPrototype(prototype);
		prototype.publish();
	}

	/**
	 * The argument of the name: Acrobat style calls pass either positional arguments (in the
	 * order of the names) or one object holding the named arguments. Undefined or missing gives
	 * the default.
	 */
	public static Object getArg(Object[] args, String[] names, String name, Object defaultValue) {
		Object value = null;
		// A single plain script object that has the property is read as named arguments; a
		// scripting object or array passed alone is positional. Example: for names [cPath],
		// f({cPath: "a"}) and f("a") both give "a". A single object without the property is taken
		// as the first positional value.
		if (args != null && args.length == 1 && args[0] instanceof Scriptable && !(args[0] instanceof JSSObject)
				&& !(args[0] instanceof org.mozilla.javascript.NativeArray)
				&& ScriptableObject.hasProperty((Scriptable) args[0], name)) {
			value = ScriptableObject.getProperty((Scriptable) args[0], name);
		} else if (args != null) {
			// Positional: the value at the name's index in names. Arguments beyond names are
			// ignored, and missing ones give the default.
			for (int i = 0; i < names.length && i < args.length; i++) {
				if (names[i].equals(name)) {
					value = args[i];
					break;
				}
			}
		}
		// JavaScript null, undefined and absent properties all give the default.
		if (value == null || value instanceof org.mozilla.javascript.Undefined || value == Scriptable.NOT_FOUND) {
			return defaultValue;
		}
		return JSTools.toJava(value);
	}

	/**
	 * The scripting object (facade) of a Java object.
	 */
	public Object createStandardFacade(Object object) {
		return de.obvara.tools.facade.FacadeTools.createFacade(object);
	}

	protected JSSObject() {
		super();
		// An instance takes the registered prototype of its class or nearest superclass, together
		// with that prototype's parent scope. The check keeps an object from becoming its own
		// prototype.
		Scriptable prototype = JSEngine.get().getPrototype(getClass());
		if (prototype != null && prototype != this) {
			setPrototype(prototype);
			setParentScope(prototype.getParentScope());
		}
	}

	/**
	 * Define a global constructor function named as this class ({@link #getClassName()}) that
	 * creates instances of the type with the Java constructor of the parameter types.
	 */
	protected void defineConstructor(final Class<?>[] parameterTypes, final Class<?> type) {
		final Constructor<?> constructor;
		try {
			// Only public constructors are found; a missing one is reported as a script error when
			// the constructor is defined.
			constructor = type.getConstructor(parameterTypes);
		} catch (NoSuchMethodException e) {
			throw Context.reportRuntimeError("no constructor for " + type.getName()); //$NON-NLS-1$
		}
		final String name = getClassName();
		final Scriptable prototype = this;
		BaseFunction function = new BaseFunction() {
			private static final long serialVersionUID = 1L;

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
				// Called as a plain function it constructs as well, so F(x) acts like new F(x).
				return construct(cx, scope, args);
			}

			@Override
			public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
				Object[] javaArgs = new Object[parameterTypes.length];
				for (int i = 0; i < javaArgs.length; i++) {
					// Missing arguments and null pass null; other values are converted to the
					// declared parameter type. Extra script arguments are ignored.
					Object arg = args != null && i < args.length ? args[i] : null;
					javaArgs[i] = arg == null ? null : Context.jsToJava(arg, parameterTypes[i]);
				}
				try {
					Scriptable result = (Scriptable) constructor.newInstance(javaArgs);
					// A prototype or parent set by the Java constructor is kept; the JSSObject
					// constructor sets both once a prototype is registered.
					if (result.getPrototype() == null) {
						result.setPrototype(prototype);
					}
					if (result.getParentScope() == null) {
						result.setParentScope(ScriptableObject.getTopLevelScope(scope));
					}
					return result;
				} catch (ReflectiveOperationException | ClassCastException e) {
					// Reflection failures and results that are not Scriptable become script
					// errors.
					throw Context.reportRuntimeError("can't create " + name + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

			@Override
			public String getFunctionName() {
				return name;
			}
		};
		// The function takes its Function prototype and parent from the shared safe scope.
		Scriptable scope = JSEngine.get().getStandardScope();
		ScriptRuntime.setFunctionProtoAndParent(function, scope);
		// Makes F.prototype this object and protects it from reassignment.
		function.setImmunePrototypeProperty(prototype);
		JSEngine.get().defineGlobal(name, function);
	}

	/**
	 * The wrapped Java object.
	 */
	public abstract Object getImpl();

	/**
	 * Define the functions and properties of the class on this (prototype) object.
	 */
	protected abstract void publish();

}
