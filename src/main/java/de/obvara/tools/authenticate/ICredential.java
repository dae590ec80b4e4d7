package de.obvara.tools.authenticate;

/**
 * Something that proves an identity, for example a user name with password.
 */
public interface ICredential {
}
