/*
 * Maps attribute OIDs to attribute wrapper classes and builds wrappers for parsed or newly made
 * attributes. A lazily created shared instance fills the map in its constructor by reading each
 * class's public static OID field through reflection. Every create variant ends in
 * create(Attribute). That method looks up the class by the attribute type and invokes its
 * single-Attribute constructor, falling back to UnknownAttribute for unregistered OIDs.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.AttributeAny;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.security.certificate.IX509Attribute;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;

public class X509AttributeFactory implements IX509AttributeFactory {

	/**
	 * The name of the public static field providing the oid
	 */
	private final static String OID_FIELD_NAME = "OID";

	/**
	 * Holds the shared factory, created on the first get() call.
	 */
	private static X509AttributeFactory Instance;

	public final static X509AttributeFactory get() {
		if (Instance == null) {
			Instance = new X509AttributeFactory();
		}
		return Instance;
	}

	/**
	 * Keys are OID strings and values are the wrapper classes; a later registration with the same
	 * OID replaces an earlier one.
	 */
	private Map oidMap = new HashMap();

	protected X509AttributeFactory() {
		addOID(AdditionalInformationAttribute.class);
		addOID(ISISMTTRestriction.class);
		addOID(ProcurationAttribute.class);
		addOID(SubjectDirectoryAttributes.class);
		addOID(AdmissionAttribute.class);
		addOID(CommonNameAttribute.class);
		addOID(CountryOfCitizenshipAttribute.class);
		addOID(CountryOfResidenceAttribute.class);
		addOID(DateOfBirthAttribute.class);
		addOID(GenderAttribute.class);
		addOID(GivenNameAttribute.class);
		addOID(ISISMTTDeclarationOfMajority.class);
		addOID(ISISMTTMonetaryLimit.class);
		addOID(ISISMTTQcEuLimitValue.class);
		addOID(ISISMTTLiabilityLimitationFlagAttribute.class);
		addOID(NameAtBirthAttribute.class);
		addOID(PlaceOfBirthAttribute.class);
		addOID(PostalAddressAttribute.class);
		addOID(SurnameAttribute.class);
		addOID(TitleAttribute.class);
		addOID(UnknownAttribute.class);
	}

	private void addOID(Class attributeClass) {
		String oid;
		try {
			// The field is static, so the object passed to get is ignored.
			oid = (String) attributeClass.getField(OID_FIELD_NAME).get(
					new String());
		} catch (SecurityException e) {
			// the attribute doesn't offer access to the field,
			// there's no way, it provides
			// and oid and will never match a registered attribute
			return;
		} catch (NoSuchFieldException e) {
			// A registered class without a public OID field is a setup error and stops
			// construction of the factory.
			throw new IllegalArgumentException(
					"public static field OID must be present", e);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(
					"public static field OID must be present", e);
		}
		oidMap.put(oid, attributeClass);
	}

	public IX509Attribute create(Attribute attribute) {
		String oid = attribute.getAttrType();
		// Looks up by the attribute's type OID string.
		Class attributeClass = (Class) oidMap.get(oid);
		if (attributeClass == null) {
			attributeClass = UnknownAttribute.class;
		}
		try {
			// Requires a public constructor taking exactly one Attribute; any reflective failure,
			// including an exception thrown by that constructor, surfaces as
			// IllegalArgumentException.
			return (IX509Attribute) attributeClass.getConstructor(
					new Class[] { Attribute.class }).newInstance(
					new Object[] { attribute });
		} catch (Exception e) {
			throw new IllegalArgumentException(
					"constructor accepting a single 'Attribute' must be present", 
					e);
		}
	}

	public IX509Attribute create(byte[] data) throws IOException {
		// Decodes the bytes as a generic attribute first, then maps it like any other parsed
		// attribute.
		return create((Attribute) ASN1BasedTools.create(
				(ASN1Based.Factory) AttributeAny.FACTORY, data));
	}

	public IX509Attribute create(String oid, ASN1Encodable value) {
		Attribute a = AttributeAny.create(oid);
		// Only the first value slot is set, so the resulting attribute carries the single given
		// value.
		a.setAttrValue(0, value);
		return create(a);
	}

}
