/*
 * Declares a persistent type that adds no fields or behavior.
 */
package de.obvara.model.common.nls;

import de.obvara.jpa.common.TrackedPersistentObject;

@SuppressWarnings("serial")
public class Message extends TrackedPersistentObject {
}
