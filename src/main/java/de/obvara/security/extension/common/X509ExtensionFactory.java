/*
 * Maps extension object identifiers to extension classes and builds extension objects from them.
 * The shared instance from get first registers the built-in classes and then any classes found by
 * the provider lookup. Each identifier is read from the class's public static OID field. create
 * looks up the identifier and, by reflection, calls either the class's no-argument constructor or
 * its static create(byte[]) method.
 */
package de.obvara.security.extension.common;

import de.obvara.security.extension.IX509Extension;
import de.obvara.security.extension.IX509ExtensionFactory;
import de.obvara.tools.provider.ProviderTools;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An extension factory which knows how to create known, typed X.509
 * {@link IX509Extension}s
 * 
 */
public class X509ExtensionFactory implements IX509ExtensionFactory {
	private static final String OID_FIELD_NAME = "OID";

	static private IX509ExtensionFactory Instance;

	static public final IX509ExtensionFactory get() {
		if (Instance == null) {
			Instance = new X509ExtensionFactory();
		}
		return Instance;
	}

	private Map<String, Class<? extends IX509Extension>> oidMap = new HashMap<String, Class<? extends IX509Extension>>();

	@SuppressWarnings("unchecked")
	protected X509ExtensionFactory() {
		// add the standard extensions first ...
		addOID(X509ExtensionExtendedKeyUsage.class);
		addOID(X509ExtensionKeyUsage.class);
		addOID(X509ExtensionBasicConstraints.class);
		addOID(X509ExtensionSubjectKeyIdentifier.class);
		addOID(X509ExtensionAuthorityKeyIdentifier.class);
		addOID(X509ExtensionCRLDistributionPoints.class);
		addOID(X509ExtensionSubjectAltNames.class);
		// ... and then scan the classpath for providers
		for (Iterator<IX509Extension> i = ProviderTools
				.providers(IX509Extension.class); i.hasNext();) {
			IX509Extension provider = i.next();
			addOID(provider.getOid(), (Class<? extends IX509Extension>) provider
					.getClass());
		}
	}

	protected void addOID(Class<? extends IX509Extension> clazz) {
		String oid;
		try {
			// The field is static, so the object passed to get is ignored. A class whose field
			// cannot be read for security reasons is skipped and not registered.
			oid = (String)clazz.getField(OID_FIELD_NAME).get(new String());
		} catch (SecurityException e) {
			return;
		} catch (NoSuchFieldException e) {
			throw new IllegalArgumentException(
					"public static field OID must be present", e);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(
					"public static field OID must be present", e);
		}
		addOID(oid, clazz);
	}

	protected void addOID(String oid,
			Class<? extends IX509Extension> clazz) {
		oidMap.put(oid, clazz);
	}

	public IX509Extension create(String oid, byte[] value) {
		Class<? extends IX509Extension> clazz = oidMap.get(oid);
		if (clazz == null) {
			// An unknown identifier goes to a generic extension together with the value.
			return new GenericX509Extension(oid, value);
		} else {
			if (value == null) {
				try {
					return clazz.getConstructor().newInstance();
				} catch (Exception e) {
					throw new IllegalArgumentException(
							"default constructor must be present", e);
				}
			} else {
				try {
					Method method = clazz.getMethod("create",
							new Class[] { byte[].class });
					// The receiver is ignored for a static method. Any failure, including an
					// exception thrown by create itself for a malformed value, is reported as
					// IllegalArgumentException.
					return (IX509Extension) method.invoke(clazz, new Object[] {
							value });
				} catch (Exception e) {
					throw new IllegalArgumentException(
							"public static create(byte[]) must be present", e);
				}
			}
		}
	}
}
