/*
 * Holds one process-wide AttributeCodecRegistry preloaded with decoders for common CMS attributes
 * and answers decoder lookups by object identifier. The single instance is built when the class
 * initialises: its constructor creates the registry and then registers the fixed decoder set.
 * Callers may add further decoders later through the public registerDecoder.
 */
package de.obvara.security.method.pkcs7.attributes;

import de.obvara.security.signature.attribute.AttributeCodecRegistry;
import de.obvara.security.signature.attribute.IAttributeDecoder;

/**
 * Registry of decoders for well known CMS attributes.
 */
public class WellKnownAttributes {

	/**
	 * Created eagerly at class initialisation, so get always returns this same instance and every
	 * caller shares one registry.
	 */
	static private WellKnownAttributes ACTIVE = new WellKnownAttributes();

	final private AttributeCodecRegistry registry;

	static public WellKnownAttributes get() {
		return ACTIVE;
	}

	private WellKnownAttributes() {
		super();
		registry = new AttributeCodecRegistry();
		registerDecoder();
	}

	public IAttributeDecoder lookupDecoder(String oid) {
		return registry.lookupDecoder(oid);
	}

	private void registerDecoder() {
		registerDecoder(new SignatureTimestampAttributeDecoder());
		registerDecoder(new SigningCertificateV1AttributeDecoder());
		registerDecoder(new SigningCertificateV2AttributeDecoder());
		registerDecoder(new CertificateValuesAttributeDecoder());
		registerDecoder(new RevocationValuesAttributeDecoder());
		registerDecoder(new RevocationInfoArchivalAttributeDecoder());
		registerDecoder(new SigningTimeAttributeDecoder());
		registerDecoder(new SignerAttributesAttributeDecoder());
		registerDecoder(new SignerAttributesV2AttributeDecoder());
		registerDecoder(new AttributeCertificatesAttributeDecoder());
		registerDecoder(new SignaturePolicyIdentifierAttributeDecoder());
		registerDecoder(new CommitmentTypeIndicationAttributeDecoder());
	}

	/**
	 * Adds to the shared registry, so a decoder registered here is visible to every user of get.
	 */
	public void registerDecoder(IAttributeDecoder decoder) {
		registry.registerDecoder(decoder);
	}

}
