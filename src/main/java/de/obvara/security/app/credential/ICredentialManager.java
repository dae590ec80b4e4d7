package de.obvara.security.app.credential;

import de.obvara.security.app.ISecurityApplication;

/**
 * A security application that manages the credentials (PIN, PUK ...) of a device.
 */
public interface ICredentialManager extends ISecurityApplication {

}
