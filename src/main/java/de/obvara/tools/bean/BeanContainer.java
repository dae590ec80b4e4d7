package de.obvara.tools.bean;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

/**
 * The registry of named beans of the running container.
 * <p>
 * A bean is registered under an id (a generated one when none is given) and a role; the role is
 * taken from its {@link BeanComponent} annotation when none is given. Installing a bean runs its
 * {@link PostConstruct} methods once. The components of a role are run together: {@link #start(String)}
 * calls their <code>start()</code>, {@link #stop(String)} their <code>stop()</code> (in reverse
 * order), {@link #perform(String)} their <code>perform(call)</code>.
 */
public class BeanContainer {

	/**
	 * One registered bean.
	 */
	static protected class Entry {
		protected final Object bean;
		protected final String id;
		protected final String role;

		protected Entry(String id, String role, Object bean) {
			this.id = id;
			this.role = role;
			this.bean = bean;
		}
	}

	/**
	 * Guarded by the class lock through get and set.
	 */
	private static BeanContainer ACTIVE;

	/**
	 * The container of this process, created on first use.
	 */
	static synchronized public BeanContainer get() {
		if (ACTIVE == null) {
			ACTIVE = new BeanContainer();
		}
		return ACTIVE;
	}

	/**
	 * Replace the container of this process (null drops it; the next {@link #get()} creates an
	 * empty one).
	 */
	static synchronized public void set(BeanContainer container) {
		ACTIVE = container;
	}

	/**
	 * The role declared by the {@link BeanComponent} annotation of the bean's class or one of its
	 * superclasses, or null.
	 */
	static public String getDeclaredRole(Object bean) {
		// Walks up the superclasses; the nearest class with a non-empty role wins. An empty role
		// counts as none, and interfaces are not searched.
		for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass()) {
			BeanComponent annotation = c.getAnnotation(BeanComponent.class);
			if (annotation != null && annotation.role().length() > 0) {
				return annotation.role();
			}
		}
		return null;
	}

	/**
	 * True when the class, a superclass or any interface it implements or extends carries the
	 * name, simple or qualified. For example, an ArrayList answers to "List" and "java.util.List".
	 */
	static protected boolean hasTypeNamed(Class<?> clazz, String name) {
		if (clazz == null) {
			return false;
		}
		if (name.equals(clazz.getSimpleName()) || name.equals(clazz.getName())) {
			return true;
		}
		for (Class<?> i : clazz.getInterfaces()) {
			if (hasTypeNamed(i, name)) {
				return true;
			}
		}
		return hasTypeNamed(clazz.getSuperclass(), name);
	}

	private final Map<String, Entry> entries = new LinkedHashMap<>();

	/**
	 * Only grows, so generated ids are not reused even after unregistering.
	 */
	private int nextId = 0;

	/**
	 * Beans whose start() was called or attempted, in start order; shutdown stops them in reverse.
	 */
	private final List<Object> started = new ArrayList<>();

	public BeanContainer() {
		super();
	}

	/**
	 * Instantiate a bean of <code>className</code> with its public no-argument constructor.
	 */
	public Object createBean(String className, ClassLoader classLoader) throws ReflectiveOperationException {
		// A null loader falls back to the loader of this class.
		ClassLoader loader = classLoader == null ? getClass().getClassLoader() : classLoader;
		Class<?> clazz = Class.forName(className, true, loader);
		// Throws NoSuchMethodException when there is no public no-argument constructor.
		return clazz.getConstructor().newInstance();
	}

	/**
	 * The id <code>bean</code> is registered under, or null.
	 */
	public synchronized String getBeanId(Object bean) {
		for (Entry entry : entries.values()) {
			if (entry.bean == bean) {
				return entry.id;
			}
		}
		return null;
	}

	/**
	 * The ids of all registered beans, in registration order.
	 */
	public synchronized List<String> getBeanIds() {
		return new ArrayList<>(entries.keySet());
	}

	/**
	 * Register <code>bean</code> and run its {@link PostConstruct} methods.
	 *
	 * @return the id the bean is registered under
	 */
	public String installBean(String id, String role, Object bean) throws InvocationTargetException {
		// Registered before PostConstruct runs, so the bean is found under its id while it
		// initialises. A throwing PostConstruct leaves it registered.
		String beanId = registerBean(id, role, bean);
		invokeAnnotated(bean, PostConstruct.class);
		return beanId;
	}

	protected void invokeAnnotated(Object bean, Class<? extends java.lang.annotation.Annotation> annotation)
			throws InvocationTargetException {
		// Superclasses first, so a base class's annotated methods run before the subclass's;
		// Object is skipped.
		List<Class<?>> hierarchy = new ArrayList<>();
		for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			hierarchy.add(0, c);
		}
		for (Class<?> c : hierarchy) {
			// getDeclaredMethods includes private methods, hence setAccessible. Only non-static
			// methods without parameters are run, in whatever order reflection returns them.
			for (Method method : c.getDeclaredMethods()) {
				if (method.isAnnotationPresent(annotation) && method.getParameterCount() == 0
						&& !Modifier.isStatic(method.getModifiers())) {
					try {
						method.setAccessible(true);
						method.invoke(bean);
					} catch (IllegalAccessException e) {
						// Wrapped so callers handle one exception type.
						throw new InvocationTargetException(e);
					}
				}
			}
		}
	}

	protected Object invokeNoArg(Object bean, String name) throws InvocationTargetException {
		try {
			// getMethod finds public methods only, inherited ones included.
			Method method = bean.getClass().getMethod(name);
			return method.invoke(bean);
		} catch (NoSuchMethodException e) {
			// A bean without the method is passed over, with null as result.
			return null;
		} catch (IllegalAccessException e) {
			throw new InvocationTargetException(e);
		}
	}

	/**
	 * The bean registered under <code>id</code> if it is a <code>type</code>, or null.
	 */
	public synchronized <T> T lookupBean(String id, Class<T> type) {
		Entry entry = entries.get(id);
		if (entry == null || !type.isInstance(entry.bean)) {
			return null;
		}
		return type.cast(entry.bean);
	}

	/**
	 * All beans of <code>type</code> filed under <code>role</code>, in registration order. A bean
	 * registered without a role answers to the simple names of its types.
	 */
	public synchronized <T> List<T> lookupBeans(String role, Class<T> type) {
		List<T> result = new ArrayList<>();
		for (Entry entry : entries.values()) {
			if (!type.isInstance(entry.bean)) {
				continue;
			}
			// An explicit role must match exactly. A bean without a role matches by type name,
			// e.g. role "Runnable" finds a role-less Runnable.
			if (role.equals(entry.role) || (entry.role == null && hasTypeNamed(entry.bean.getClass(), role))) {
				result.add(type.cast(entry.bean));
			}
		}
		return result;
	}

	/**
	 * Call <code>perform(call)</code> on each component of <code>role</code> that has such a
	 * one-argument method (functors), with a null call. A failing component does not stop the
	 * others; the first failure is thrown at the end.
	 */
	public void perform(String role) throws InvocationTargetException {
		InvocationTargetException failure = null;
		// lookupBeans copies under the lock, and the calls run without it, so a component may use
		// the container meanwhile.
		for (Object bean : lookupBeans(role, Object.class)) {
			for (Method method : bean.getClass().getMethods()) {
				// The first public perform with one parameter is used. A primitive parameter
				// cannot take the null and fails with IllegalArgumentException.
				if ("perform".equals(method.getName()) && method.getParameterCount() == 1) {
					try {
						method.invoke(bean, new Object[] { null });
					} catch (IllegalAccessException e) {
						failure = failure == null ? new InvocationTargetException(e) : failure;
					} catch (InvocationTargetException e) {
						failure = failure == null ? e : failure;
					}
					// Only one perform per bean, even if it has several overloads.
					break;
				}
			}
		}
		if (failure != null) {
			throw failure;
		}
	}

	/**
	 * Register <code>bean</code> under <code>id</code> (replacing what was there) and
	 * <code>role</code>; a null role is taken from the {@link BeanComponent} annotation, a null id
	 * is generated.
	 *
	 * @return the id the bean is registered under
	 */
	public synchronized String registerBean(String id, String role, Object bean) {
		if (bean == null) {
			throw new IllegalArgumentException("bean must not be null");
		}
		String beanId = id;
		if (beanId == null) {
			do {
				// For example, the first two unnamed beans of class a.B get "a.B#0" and "a.B#1";
				// an id already in use is skipped.
				beanId = bean.getClass().getName() + "#" + (nextId++);
			} while (entries.containsKey(beanId));
		}
		// An explicit empty role is kept; only null consults the annotation.
		String beanRole = role == null ? getDeclaredRole(bean) : role;
		// Removed first so a replaced id moves to the end of the registration order; put alone
		// would keep its old place.
		entries.remove(beanId);
		entries.put(beanId, new Entry(beanId, beanRole, bean));
		return beanId;
	}

	/**
	 * Remove all beans, running their {@link PreDestroy} methods; components still started are
	 * stopped first.
	 */
	public void shutdown() {
		List<Object> toStop;
		// The lock is held only while copying, so stop() runs outside it.
		synchronized (this) {
			toStop = new ArrayList<>(started);
		}
		Collections.reverse(toStop);
		for (Object bean : toStop) {
			try {
				// stopBean removes the bean from started, so each bean is stopped once.
				stopBean(bean);
			} catch (InvocationTargetException e) {
				// keep stopping the others
			}
		}
		List<Entry> all;
		synchronized (this) {
			// Cleared under the lock before PreDestroy runs, so lookups already miss during
			// destruction. Beans are destroyed in reverse registration order.
			all = new ArrayList<>(entries.values());
			entries.clear();
		}
		Collections.reverse(all);
		for (Entry entry : all) {
			try {
				invokeAnnotated(entry.bean, PreDestroy.class);
			} catch (InvocationTargetException e) {
				// keep destroying the others
			}
		}
	}

	/**
	 * Set the property <code>name</code> of <code>bean</code> from its text: through a public
	 * setter taking a String, or else a primitive, wrapper, enum or {@link java.io.File}.
	 *
	 * @throws NoSuchMethodException
	 *             when there is no such setter
	 */
	public void setProperty(Object bean, String name, String value) throws ReflectiveOperationException {
		// For example, name "timeout" gives "setTimeout". An empty name throws
		// StringIndexOutOfBoundsException.
		String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1); //$NON-NLS-1$
		Method fallback = null;
		for (Method method : bean.getClass().getMethods()) {
			if (!method.getName().equals(setter) || method.getParameterCount() != 1) {
				continue;
			}
			// A String setter wins over every other overload. Otherwise the last other
			// one-argument setter found is converted to.
			if (method.getParameterTypes()[0] == String.class) {
				method.invoke(bean, value);
				return;
			}
			fallback = method;
		}
		if (fallback == null) {
			throw new NoSuchMethodException(bean.getClass().getName() + "." + setter); //$NON-NLS-1$
		}
		fallback.invoke(bean, toValue(fallback.getParameterTypes()[0], value));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected Object toValue(Class<?> type, String value) throws NoSuchMethodException {
		// A null text gives null, which fails for a primitive parameter.
		if (value == null) {
			return null;
		}
		if (type == boolean.class || type == Boolean.class) {
			// Never throws: anything but "true", in any case, is false.
			return Boolean.valueOf(value.trim());
		} else if (type == int.class || type == Integer.class) {
			// Bad text throws NumberFormatException; " 42 " parses after trimming, "4x" does not.
			return Integer.valueOf(value.trim());
		} else if (type == long.class || type == Long.class) {
			return Long.valueOf(value.trim());
		} else if (type == double.class || type == Double.class) {
			return Double.valueOf(value.trim());
		} else if (type == float.class || type == Float.class) {
			return Float.valueOf(value.trim());
		} else if (type.isEnum()) {
			// Enum constants match by exact, case-sensitive name.
			return Enum.valueOf((Class<? extends Enum>) type, value.trim());
		} else if (type == java.io.File.class) {
			// The file path keeps the text untrimmed.
			return new java.io.File(value);
		} else if (type == Object.class || type == CharSequence.class) {
			return value;
		}
		throw new NoSuchMethodException("no conversion of text to " + type.getName()); //$NON-NLS-1$
	}

	/**
	 * Start each component of <code>role</code> that is not started yet (its <code>start()</code>
	 * method). A failing component does not stop the others; the first failure is thrown at the end.
	 */
	public void start(String role) throws InvocationTargetException {
		InvocationTargetException failure = null;
		for (Object bean : lookupBeans(role, Object.class)) {
			synchronized (this) {
				// Marked before start() runs, so a start that throws still counts as started, and
				// a later stop calls stop().
				if (started.contains(bean)) {
					continue;
				}
				started.add(bean);
			}
			try {
				invokeNoArg(bean, "start");
			} catch (InvocationTargetException e) {
				failure = failure == null ? e : failure;
			}
		}
		if (failure != null) {
			throw failure;
		}
	}

	/**
	 * Stop the started components of <code>role</code>, last started first.
	 */
	public void stop(String role) throws InvocationTargetException {
		// Every bean of the role is tried; stopBean skips those not started.
		List<Object> beans = lookupBeans(role, Object.class);
		Collections.reverse(beans);
		InvocationTargetException failure = null;
		for (Object bean : beans) {
			try {
				stopBean(bean);
			} catch (InvocationTargetException e) {
				failure = failure == null ? e : failure;
			}
		}
		if (failure != null) {
			throw failure;
		}
	}

	protected void stopBean(Object bean) throws InvocationTargetException {
		synchronized (this) {
			// Removed under the lock before stop() runs, so two concurrent stops call it once.
			if (!started.remove(bean)) {
				return;
			}
		}
		invokeNoArg(bean, "stop");
	}

	/**
	 * Remove the bean registered under <code>id</code>.
	 *
	 * @return the removed bean or null
	 */
	public synchronized Object unregisterBean(String id) {
		// Runs neither stop() nor PreDestroy. Dropping it from started keeps shutdown from
		// stopping it.
		Entry entry = entries.remove(id);
		if (entry == null) {
			return null;
		}
		started.remove(entry.bean);
		return entry.bean;
	}

}
