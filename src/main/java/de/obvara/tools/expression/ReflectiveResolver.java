/*
 * Reads a named property of one target object by reflection. evaluate splits off the first path
 * segment, getProperty resolves it, and ExpressionTools.navigate carries the remaining path on
 * through the value found. getProperty tries, in order, a public no-argument method annotated with
 * ResolveProperty, then getX, isX or the bare name as a public non-void method without parameters,
 * then a public field.
 */
package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Resolves the properties of an object: a method marked with {@link ResolveProperty}, a getter
 * ("getX"/"isX"), a public field or a public method without parameters of that name. Dotted
 * paths continue on the resolved value.
 */
public class ReflectiveResolver implements IStringEvaluator {

	private final Object target;

	public ReflectiveResolver(Object target) {
		super();
		this.target = target;
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		// An empty or null path returns the target unchanged.
		if (expression == null || expression.length() == 0) {
			return target;
		}
		String head = ExpressionTools.head(expression);
		Object value = getProperty(head);
		return ExpressionTools.navigate(value, ExpressionTools.tail(expression), args);
	}

	protected Method findAnnotated(String name) {
		for (Method method : target.getClass().getMethods()) {
			ResolveProperty annotation = method.getAnnotation(ResolveProperty.class);
			if (annotation != null && annotation.property().equals(name) && method.getParameterCount() == 0) {
				return method;
			}
		}
		// Annotations on interface methods are not carried over to the implementing methods of a
		// class, so the interfaces of the class and of each superclass are searched as well.
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			for (Class<?> itf : type.getInterfaces()) {
				for (Method method : itf.getMethods()) {
					ResolveProperty annotation = method.getAnnotation(ResolveProperty.class);
					if (annotation != null && annotation.property().equals(name) && method.getParameterCount() == 0) {
						return method;
					}
				}
			}
		}
		return null;
	}

	protected Method findMethod(String name) {
		// For name "foo" the candidates are getFoo, isFoo and foo; an empty name gives get, is and
		// the empty name.
		String cap = name.length() == 0 ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (String candidate : new String[] { "get" + cap, "is" + cap, name }) { //$NON-NLS-1$ //$NON-NLS-2$
			try {
				Method method = target.getClass().getMethod(candidate);
				// A void method gives no value, so the loop moves on to the next candidate name.
				if (method.getReturnType() != void.class) {
					return method;
				}
			} catch (NoSuchMethodException e) {
				// try next
			}
		}
		return null;
	}

	/**
	 * The value of the property name of the target.
	 */
	public Object getProperty(String name) throws EvaluationException {
		if (target == null) {
			throw new EvaluationException("can't evaluate '" + name + "' on null"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Method method = findAnnotated(name);
		if (method == null) {
			method = findMethod(name);
		}
		if (method != null) {
			try {
				// setAccessible can fail for members of modules not opened to this code; the call
				// is then tried without it.
				method.setAccessible(true);
			} catch (RuntimeException e) {
				// inaccessible module member, try as is
			}
			try {
				return method.invoke(target);
			} catch (InvocationTargetException e) {
				// The exception thrown inside the method becomes the cause instead of the
				// reflection wrapper.
				throw new EvaluationException("can't evaluate '" + name + "'", e.getCause()); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (IllegalAccessException e) {
				throw new EvaluationException("can't evaluate '" + name + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		try {
			Field field = target.getClass().getField(name);
			// A static field is read without an instance.
			return field.get(Modifier.isStatic(field.getModifiers()) ? null : target);
		} catch (NoSuchFieldException e) {
			// none
		} catch (IllegalAccessException e) {
			throw new EvaluationException("can't evaluate '" + name + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		throw new EvaluationException("can't evaluate '" + name + "' on " + target.getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public Object getTarget() {
		return target;
	}
}
