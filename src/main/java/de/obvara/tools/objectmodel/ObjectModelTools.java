package de.obvara.tools.objectmodel;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.InvocableMethod;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.MethodNotFoundException;

/**
 * The registry of the object model. Classes are registered under a Java class or an object id,
 * with their declared methods and modifiers. A method that is not declared is still found if the
 * Java class has a public method of the name taking an {@link IArgs} or nothing, or an
 * {@link InvocableMethod} of the name (without modifiers).
 */
public class ObjectModelTools {

	/**
	 * Keys are Java classes or String ids; every access holds the lock of this class.
	 */
	private static final Map<Object, ObjectModelClass> CLASSES = new LinkedHashMap<>();

	private static IMethod basicLookupJavaMethod(Class<?> clazz, String methodName) {
		for (Method m : clazz.getMethods()) {
			InvocableMethod im = m.getAnnotation(InvocableMethod.class);
			// An InvocableMethod annotation with a non-empty name exposes the method under that
			// name instead of its Java name.
			String name = im == null || im.name().isEmpty() ? m.getName() : im.name();
			if (!name.equals(methodName)) {
				continue;
			}
			Class<?>[] types = m.getParameterTypes();
			// Annotated methods qualify whatever their parameters; others only with no parameters
			// or a single IArgs.
			if (im != null || types.length == 0 || (types.length == 1 && IArgs.class.isAssignableFrom(types[0]))) {
				// The result has no modifiers and invokes by the Java name; getMethods has no
				// defined order, so among several matches the one chosen is not fixed.
				return new ObjectModelMethod(methodName, m.getName());
			}
		}
		return null;
	}

	/**
	 * @return the declared model class of the Java class or id, or null
	 */
	public static synchronized ObjectModelClass getModelClass(Object key) {
		return CLASSES.get(key);
	}

	/**
	 * Invoke the method of the name on the receiver.
	 */
	public static Object invoke(Object receiver, String methodName, IArgs args) throws MethodException {
		// Looks up by the receiver's runtime class, so a null receiver throws
		// NullPointerException.
		return lookupMethod(receiver.getClass(), methodName).invoke(receiver, args);
	}

	/**
	 * @return the method of the class (declared for it or a superclass/interface, else found by
	 *         reflection)
	 */
	public static IMethod lookupMethod(Class<?> clazz, String methodName) throws MethodNotFoundException {
		IMethod declared = lookupDeclared(clazz, methodName);
		if (declared != null) {
			return declared;
		}
		IMethod method = basicLookupJavaMethod(clazz, methodName);
		if (method == null) {
			throw new MethodNotFoundException(clazz, methodName);
		}
		return method;
	}

	/**
	 * @return the method declared for the object id, else the method of the class
	 */
	public static IMethod lookupMethod(Class<?> clazz, String id, String methodName) throws MethodNotFoundException {
		// Methods declared for the id win over those of the class; an id without the method falls
		// back to the class lookup.
		ObjectModelClass modelClass = getModelClass(id);
		if (modelClass != null) {
			IMethod method = modelClass.getMethod(methodName);
			if (method != null) {
				return method;
			}
		}
		return lookupMethod(clazz, methodName);
	}

	private static synchronized IMethod lookupDeclared(Class<?> clazz, String methodName) {
		// At each level the class is checked before its interfaces, so a declaration on an
		// interface of a subclass wins over one on its superclass.
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			ObjectModelClass modelClass = CLASSES.get(c);
			if (modelClass != null && modelClass.getMethod(methodName) != null) {
				return modelClass.getMethod(methodName);
			}
			for (Class<?> i : c.getInterfaces()) {
				// Recursion covers superinterfaces, since getSuperclass of an interface is null;
				// the class lock is reentrant.
				IMethod method = lookupDeclared(i, methodName);
				if (method != null) {
					return method;
				}
			}
		}
		return null;
	}

	/**
	 * Declare a method (with modifiers) for a Java class or an object id.
	 */
	public static synchronized void registerMethod(Object key, IMethod method) {
		ObjectModelClass modelClass = CLASSES.get(key);
		if (modelClass == null) {
			Class<?> javaClass = key instanceof Class ? (Class<?>) key : null;
			// A model class for an id gets the id's text as its name and no Java class.
			modelClass = new ObjectModelClass(javaClass == null ? String.valueOf(key) : javaClass.getName(), javaClass);
			CLASSES.put(key, modelClass);
		}
		modelClass.addMethod(method);
	}

	private ObjectModelTools() {
	}
}
