package de.obvara.tools.reflect;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that may be invoked by name with named arguments
 * ({@link ObjectTools#invokeArgs(Object, String, de.obvara.tools.functor.IArgs)}).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface InvocableMethod {

	/** The name to invoke it by; the method name if empty. */
	String name() default "";
}
