package de.obvara.jpa.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to mark is JPA persistent classes that may be used within a realm.
 * 
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Realm {

	/**
	 * @return The name of the persistent unit. The unit must be defined in the
	 *         related persistence.xml file.
	 */
	String name();

}
