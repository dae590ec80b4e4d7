package de.obvara.tools.expression;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method without parameters as the source of a named property for the
 * {@link ReflectiveResolver}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ResolveProperty {

	/**
	 * The property name, compared exactly. The method must take no parameters, or it is ignored.
	 */
	String property();
}
