/*
 * Resolves fields and methods of arbitrary objects by name, to read and write values along dotted
 * paths, invoke methods with positional or named arguments, and create and initialize instances.
 * Each public entry point first lets the object answer through its own access interfaces, a Map or
 * IArgs, and only then falls back to reflection over public getters, setters, fields and methods.
 * The private helpers share the matching rules: findMethod takes the first public method by name
 * and arity, isApplicable checks arguments against boxed parameter types, call turns reflective
 * failures into MethodException subclasses, and candidates walks superclasses and interfaces so
 * annotations on overridden declarations are found.
 */
package de.obvara.tools.reflect;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.Map;

import de.obvara.tools.converter.IConverter;
import de.obvara.tools.functor.IArgs;

/**
 * Reflective access to objects: values by (dotted) field names, methods by name, creation and
 * initialization. Objects that implement {@link IAccessSupport}, {@link IBasicAccessSupport},
 * {@link IBasicInvocationSupport} or {@link IInvocationSupport} are asked themselves first.
 */
public class ObjectTools {

	private ObjectTools() {
	}

	/** A new instance of <code>clazz</code> (no-argument constructor), checked to be a <code>expected</code>. */
	public static Object createObject(Class<?> clazz, Class<?> expected) throws ObjectCreationException {
		if (clazz == null) {
			throw new ObjectCreationException("no class");
		}
		if (expected != null && !expected.isAssignableFrom(clazz)) {
			throw new ObjectCreationException("class '" + clazz.getName() + "' is no " + expected.getName());
		}
		try {
			// getDeclaredConstructor also finds non-public no-argument constructors, and
			// setAccessible allows calling them. A class without one fails with
			// NoSuchMethodException, which is reported as "can not create".
			Constructor<?> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (InvocationTargetException e) {
			// The constructor's own exception becomes the cause, not the reflective wrapper.
			throw new ObjectCreationException("creating " + clazz.getName() + " failed", e.getTargetException());
		} catch (ReflectiveOperationException | RuntimeException e) {
			// Also covers abstract classes and interfaces (InstantiationException) and runtime
			// failures of setAccessible.
			throw new ObjectCreationException("can not create " + clazz.getName(), e);
		}
	}

	/** A new instance of the class <code>className</code>; see {@link ClassTools#createClass}. */
	public static Object createObject(String className, Class<?> expected, ClassLoader classLoader)
			throws ObjectCreationException {
		// The expected type is checked twice: by createClass on loading and by createObject before
		// instantiating.
		return createObject(ClassTools.createClass(className, expected, classLoader), expected);
	}

	/** The value at the dotted <code>path</code> of <code>target</code>. */
	public static Object get(Object target, String path) throws FieldException {
		Object current = target;
		// Each dotted segment is resolved on the previous result: "address.city" reads address
		// from target and then city from that. A null reached before a segment fails, while a null
		// final value is simply returned.
		for (String name : path.split("\\.")) {
			if (current == null) {
				throw new FieldException("'" + path + "' reaches null before '" + name + "'");
			}
			current = getField(current, name);
		}
		return current;
	}

	private static Object getField(Object target, String name) throws FieldException {
		// Delegation order: IAccessSupport, IBasicAccessSupport, Map, IArgs, and only then
		// reflection. A Map answers a missing key with null instead of failing.
		if (target instanceof IAccessSupport) {
			return ((IAccessSupport) target).getValue(name);
		}
		if (target instanceof IBasicAccessSupport) {
			return ((IBasicAccessSupport) target).basicGetValue(name);
		}
		if (target instanceof Map) {
			return ((Map<?, ?>) target).get(name);
		}
		if (target instanceof IArgs) {
			return ((IArgs) target).get(name);
		}
		Class<?> clazz = target.getClass();
		// Only the first character is upper-cased, so "name" gives "Name" and the getters tried
		// are getName, isName and name, in that order.
		String cap = name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (String getter : new String[] { "get" + cap, "is" + cap, name }) {
			// Only the first public zero-argument method with that name is looked at; if it
			// returns void, the next candidate name is tried.
			Method m = findMethod(clazz, getter, 0);
			if (m != null && m.getReturnType() != void.class) {
				try {
					return m.invoke(target);
				} catch (InvocationTargetException e) {
					// The getter's own exception becomes the cause.
					throw new FieldException("reading '" + name + "' failed", e.getTargetException());
				} catch (ReflectiveOperationException | RuntimeException e) {
					throw new FieldException("can not read '" + name + "'", e);
				}
			}
		}
		// Falls back to a public field of that name, searched up through the superclasses.
		Field f = findField(clazz, name);
		if (f != null) {
			try {
				return f.get(target);
			} catch (ReflectiveOperationException | RuntimeException e) {
				throw new FieldException("can not read '" + name + "'", e);
			}
		}
		// FieldNotFoundException is a FieldException, which is what set relies on when it treats
		// an unreadable property as write-only.
		throw new FieldNotFoundException(clazz, name);
	}

	/**
	 * Calls the no-argument methods annotated with {@link javax.annotation.PostConstruct} (by
	 * name, so any such annotation type counts).
	 */
	public static void initObject(Object object) throws ObjectCreationException {
		if (object == null) {
			return;
		}
		for (Method m : allMethods(object.getClass())) {
			for (Annotation a : m.getAnnotations()) {
				// The annotation is matched by simple name, so any annotation type called
				// PostConstruct counts. Methods with parameters are skipped.
				if (a.annotationType().getSimpleName().equals("PostConstruct") && m.getParameterCount() == 0) {
					try {
						// Lets private initializers run. The first failure stops the remaining
						// initializers.
						m.setAccessible(true);
						m.invoke(object);
					} catch (InvocationTargetException e) {
						throw new ObjectCreationException("initializing " + object.getClass().getName() + " failed",
								e.getTargetException());
					} catch (ReflectiveOperationException | RuntimeException e) {
						throw new ObjectCreationException("can not initialize " + object.getClass().getName(), e);
					}
				}
			}
		}
	}

	/** Invokes method <code>name</code> of <code>receiver</code> with positional <code>args</code>. */
	public static Object invoke(Object receiver, String name, Object[] args) throws MethodException {
		// Null args means no arguments. An IBasicInvocationSupport receiver handles every name
		// itself, and reflection is never used for it.
		Object[] a = args == null ? new Object[0] : args;
		if (receiver instanceof IBasicInvocationSupport) {
			return ((IBasicInvocationSupport) receiver).basicInvoke(name, a);
		}
		Method method = null;
		// The first public method with matching name, arity and applicable arguments wins; when
		// several overloads fit, the one that getMethods lists first is taken.
		for (Method m : receiver.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == a.length && isApplicable(m.getParameterTypes(), a)) {
				method = m;
				break;
			}
		}
		if (method == null) {
			throw new MethodNotFoundException(receiver.getClass(), name);
		}
		return call(receiver, method, a);
	}

	/**
	 * Invokes method <code>name</code> with named arguments: through {@link IInvocationSupport},
	 * else an {@link InvocableMethod} whose {@link InvocableArgument} parameters are taken from
	 * <code>args</code>, else a public method taking an {@link IArgs} or nothing.
	 */
	public static Object invokeArgs(Object target, String name, IArgs args) throws MethodException {
		if (target instanceof IInvocationSupport) {
			return ((IInvocationSupport) target).invoke(name, args);
		}
		Class<?> clazz = target.getClass();
		// An annotation counts when it sits on the method or on any declaration it overrides or
		// implements.
		for (Method m : clazz.getMethods()) {
			InvocableMethod im = findInvocable(clazz, m);
			if (im == null) {
				continue;
			}
			String invocableName = im.name().isEmpty() ? m.getName() : im.name();
			if (!invocableName.equals(name)) {
				continue;
			}
			Parameter[] parameters = m.getParameters();
			Object[] values = new Object[parameters.length];
			for (int i = 0; i < parameters.length; i++) {
				InvocableArgument ia = findArgument(clazz, m, i);
				// Without InvocableArgument the reflected parameter name is used as the argument
				// name.
				String argName = ia == null ? parameters[i].getName() : ia.name();
				// A missing argument becomes null; passed to a primitive parameter, it makes call
				// throw MethodInternalException.
				Object value = args == null ? null : args.get(argName);
				// A converter runs only when one is declared, the value is non-null and the value
				// is not already of the parameter type. For a primitive parameter isInstance is
				// always false, so a declared converter runs on every non-null value.
				if (ia != null && ia.converter() != Object.class && value != null
						&& !parameters[i].getType().isInstance(value)) {
					value = convert(ia.converter(), value, name);
				}
				values[i] = value;
			}
			// Only the first matching invocable method is called.
			return call(target, m, values);
		}
		// Fallback: a public one-argument method whose parameter type is IArgs or a subtype. Only
		// the first one-argument method of that name is checked, so other overloads are not
		// considered.
		Method m = findMethod(clazz, name, 1);
		if (m != null && IArgs.class.isAssignableFrom(m.getParameterTypes()[0])) {
			return call(target, m, new Object[] { args });
		}
		// Last resort: a no-argument method, with args dropped.
		m = findMethod(clazz, name, 0);
		if (m != null) {
			return call(target, m, new Object[0]);
		}
		throw new MethodNotFoundException(clazz, name);
	}

	/** Invokes each no-argument method of <code>object</code> annotated with <code>annotation</code>. */
	public static void invokeMethodAnnotatedWith(Object object, Class<? extends Annotation> annotation)
			throws MethodException {
		if (object == null) {
			return;
		}
		// Runs in allMethods order, superclass methods before subclass methods; a failure stops
		// the rest.
		for (Method m : allMethods(object.getClass())) {
			if (m.isAnnotationPresent(annotation) && m.getParameterCount() == 0) {
				m.setAccessible(true);
				call(object, m, new Object[0]);
			}
		}
	}

	/**
	 * Sets the value at the dotted <code>path</code> of <code>target</code>; returns the previous
	 * value where it could be read (else null).
	 */
	public static Object set(Object target, String path, Object value) throws FieldException {
		// The last dot separates the owner path from the final name: "a.b.c" gives owner
		// get(target, "a.b") and name "c". Without a dot the target itself is the owner.
		int dot = path.lastIndexOf('.');
		Object owner = dot < 0 ? target : get(target, path.substring(0, dot));
		String name = dot < 0 ? path : path.substring(dot + 1);
		if (owner == null) {
			throw new FieldException("'" + path + "' reaches null");
		}
		// Same delegation order as getField. Map.put and the access interfaces supply the previous
		// value themselves.
		if (owner instanceof IAccessSupport) {
			return ((IAccessSupport) owner).setValue(name, value);
		}
		if (owner instanceof IBasicAccessSupport) {
			return ((IBasicAccessSupport) owner).basicSetValue(name, value);
		}
		if (owner instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<Object, Object> map = (Map<Object, Object>) owner;
			return map.put(name, value);
		}
		if (owner instanceof IArgs) {
			return ((IArgs) owner).put(name, value);
		}
		Object previous = null;
		try {
			// The previous value is read before writing; a property that cannot be read is treated
			// as write-only, and previous stays null.
			previous = getField(owner, name);
		} catch (FieldException e) {
			// write only
		}
		Class<?> clazz = owner.getClass();
		String setter = "set" + (name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1));
		// The first public setter whose single parameter accepts the value is used; a null value
		// fits any non-primitive parameter.
		for (Method m : clazz.getMethods()) {
			if (m.getName().equals(setter) && m.getParameterCount() == 1
					&& isApplicable(m.getParameterTypes(), new Object[] { value })) {
				try {
					m.invoke(owner, value);
					return previous;
				} catch (InvocationTargetException e) {
					throw new FieldException("writing '" + name + "' failed", e.getTargetException());
				} catch (ReflectiveOperationException | RuntimeException e) {
					throw new FieldException("can not write '" + name + "'", e);
				}
			}
		}
		Field f = findField(clazz, name);
		// Falls back to a public, non-final field.
		if (f != null && !Modifier.isFinal(f.getModifiers())) {
			try {
				f.set(owner, value);
				return previous;
			} catch (ReflectiveOperationException | RuntimeException e) {
				throw new FieldException("can not write '" + name + "'", e);
			}
		}
		throw new FieldNotFoundException(clazz, name);
	}

	/**
	 * Collects instance methods of the class and its superclasses below Object, skipping synthetic
	 * and static methods. The hierarchy list runs from the topmost superclass down to clazz.
	 */
	private static java.util.List<Method> allMethods(Class<?> clazz) {
		java.util.List<Method> result = new java.util.ArrayList<>();
		java.util.List<Class<?>> hierarchy = new java.util.ArrayList<>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			hierarchy.add(0, c);
		}
		java.util.Set<String> seen = new java.util.HashSet<>();
		// The walk starts at clazz, so an overriding method claims its name and parameter types
		// first and the superclass version is skipped. Inserting at the front puts superclass-only
		// methods first: A.setup(), plus B.init() overriding A.init(), gives [setup, init] with
		// B's init.
		for (int i = hierarchy.size() - 1; i >= 0; i--) {
			for (Method m : hierarchy.get(i).getDeclaredMethods()) {
				if (m.isSynthetic() || Modifier.isStatic(m.getModifiers())) {
					continue;
				}
				String key = m.getName() + java.util.Arrays.toString(m.getParameterTypes());
				if (seen.add(key)) {
					result.add(0, m);
				}
			}
		}
		return result;
	}

	private static Object call(Object target, Method method, Object[] args) throws MethodException {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getTargetException();
			// A MethodException thrown by the target passes through unchanged, keeping its
			// subtype.
			if (cause instanceof MethodException) {
				throw (MethodException) cause;
			}
			// Any other failure is wrapped with the receiver's class and the method name.
			throw new MethodExecutionException(target.getClass(), method.getName(), cause);
		} catch (IllegalAccessException | IllegalArgumentException e) {
			// Wrong argument count or types, including null for a primitive, end up here as
			// MethodInternalException.
			throw new MethodInternalException(target.getClass(), method.getName(), String.valueOf(e.getMessage()));
		}
	}

	private static Object convert(Class<?> converterClass, Object value, String methodName) throws MethodException {
		try {
			// A new converter instance is created for each conversion. Any failure, including
			// creation, is reported with the converter class and the invoked name, for example
			// "x.Conv.run: argument conversion failed".
			Object converter = createObject(converterClass, IConverter.class);
			@SuppressWarnings("unchecked")
			IConverter<Object, Object> c = (IConverter<Object, Object>) converter;
			return c.convert(value);
		} catch (Exception e) {
			throw new MethodExecutionException(converterClass, methodName, "argument conversion failed", e);
		}
	}

	private static InvocableArgument findArgument(Class<?> clazz, Method method, int index) {
		for (Method m : candidates(clazz, method)) {
			// Declarations are searched in candidates order, and the first one annotating
			// parameter index wins.
			for (Annotation a : m.getParameterAnnotations()[index]) {
				if (a instanceof InvocableArgument) {
					return (InvocableArgument) a;
				}
			}
		}
		return null;
	}

	private static Field findField(Class<?> clazz, String name) {
		// Searches up to and including Object. A non-public field of that name does not stop the
		// search; a superclass's public field of the same name can still be returned.
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				if (Modifier.isPublic(f.getModifiers())) {
					return f;
				}
			} catch (NoSuchFieldException e) {
				// continue with the superclass
			}
		}
		return null;
	}

	private static InvocableMethod findInvocable(Class<?> clazz, Method method) {
		for (Method m : candidates(clazz, method)) {
			InvocableMethod im = m.getAnnotation(InvocableMethod.class);
			if (im != null) {
				return im;
			}
		}
		return null;
	}

	/** The method and the methods it overrides or implements (annotations sit on interfaces too). */
	private static java.util.List<Method> candidates(Class<?> clazz, Method method) {
		java.util.List<Method> result = new java.util.ArrayList<>();
		java.util.Deque<Class<?>> todo = new java.util.ArrayDeque<>();
		java.util.Set<Class<?>> seen = new java.util.HashSet<>();
		// Breadth-first from clazz through superclasses and interfaces; seen keeps an interface
		// reached by several paths from being visited twice.
		todo.add(clazz);
		while (!todo.isEmpty()) {
			Class<?> c = todo.poll();
			if (c == null || !seen.add(c)) {
				continue;
			}
			try {
				// Matches by name and parameter types only; return types are not compared.
				result.add(c.getDeclaredMethod(method.getName(), method.getParameterTypes()));
			} catch (NoSuchMethodException e) {
				// not declared here
			}
			if (c.getSuperclass() != null) {
				todo.add(c.getSuperclass());
			}
			todo.addAll(java.util.Arrays.asList(c.getInterfaces()));
		}
		return result;
	}

	private static Method findMethod(Class<?> clazz, String name, int parameterCount) {
		// Includes inherited public methods; the first one matching name and arity is returned.
		for (Method m : clazz.getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == parameterCount) {
				return m;
			}
		}
		return null;
	}

	private static boolean isApplicable(Class<?>[] types, Object[] args) {
		// Callers pass arrays of the same length. A null argument fits reference types only, and
		// no widening happens.
		for (int i = 0; i < types.length; i++) {
			Class<?> t = types[i];
			if (args[i] == null) {
				if (t.isPrimitive()) {
					return false;
				}
				continue;
			}
			if (t.isPrimitive()) {
				// A primitive is boxed before the check: int becomes Integer, so args [5, null]
				// fit (int, String) but [5L, "x"] do not.
				t = java.lang.invoke.MethodType.methodType(t).wrap().returnType();
			}
			if (!t.isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}
}
