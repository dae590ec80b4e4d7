package de.obvara.tools.factory;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the factory class that creates instances of the annotated class.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FactoredBy {

	/**
	 * Typed Class<?>, so nothing at compile time ensures an IFactory class.
	 */
	Class<?> factory();

}
