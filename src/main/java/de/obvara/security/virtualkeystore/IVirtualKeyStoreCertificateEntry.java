/*
 * Marker subtype of IVirtualKeyStoreEntry that adds no members.
 */
package de.obvara.security.virtualkeystore;

public interface IVirtualKeyStoreCertificateEntry extends IVirtualKeyStoreEntry {

}
