package de.obvara.security.signature.attribute;

/**
 * The claimed and certified attributes (roles) of the signer, version 2.
 */
public interface ISignerAttributesV2Attribute extends ISignerAttributesAttribute {

}
