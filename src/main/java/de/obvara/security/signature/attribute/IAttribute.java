package de.obvara.security.signature.attribute;

/**
 * A (signed or unsigned) attribute of a signature, decoded to its typed form.
 */
public interface IAttribute {

}
