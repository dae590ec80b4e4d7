package de.obvara.tools.bean;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose instances the {@link BeanContainer} manages in a role. The container runs
 * the components of a role together, e.g. starts all "container.lifecycle" components after the
 * beans are installed and performs all "application.welcome" components when the window is open.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BeanComponent {

	/**
	 * The role the container files the bean under.
	 */
	String role() default "";

}
