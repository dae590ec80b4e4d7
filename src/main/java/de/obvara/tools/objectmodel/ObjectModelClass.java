/*
 * Holds the declared methods of one model class by name in insertion order. getMethod answers null
 * for an unknown name, while lookupMethod turns that into a MethodNotFoundException.
 */
package de.obvara.tools.objectmodel;

import java.util.LinkedHashMap;
import java.util.Map;

import de.obvara.tools.reflect.MethodNotFoundException;

/**
 * A class of the object model with explicitly declared methods.
 */
public class ObjectModelClass implements IClass {

	private final String name;

	private final Class<?> javaClass;

	private final Map<String, IMethod> methods = new LinkedHashMap<>();

	public ObjectModelClass(String name, Class<?> javaClass) {
		this.name = name;
		this.javaClass = javaClass;
	}

	public synchronized void addMethod(IMethod method) {
		// A method with a name already present replaces the earlier one and keeps its original
		// position.
		methods.put(method.getName(), method);
	}

	@Override
	public Class<?> getJavaClass() {
		return javaClass;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * @return the declared method or null
	 */
	public synchronized IMethod getMethod(String methodName) {
		return methods.get(methodName);
	}

	@Override
	public IMethod lookupMethod(String methodName) throws MethodNotFoundException {
		IMethod method = getMethod(methodName);
		if (method == null) {
			// The exception names the Java class given at construction, which may be null when the
			// class was registered under an object id.
			throw new MethodNotFoundException(javaClass, methodName);
		}
		return method;
	}
}
