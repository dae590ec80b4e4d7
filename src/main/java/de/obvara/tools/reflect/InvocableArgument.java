package de.obvara.tools.reflect;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a parameter of an {@link InvocableMethod}, and optionally the converter
 * ({@link de.obvara.tools.converter.IConverter}) that turns the argument given into the parameter
 * type.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface InvocableArgument {

	/** The argument name. */
	String name();

	/** A converter class with a no-argument constructor; Object.class for none. */
	Class<?> converter() default Object.class;
}
