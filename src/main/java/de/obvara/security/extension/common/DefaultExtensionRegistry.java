/*
 * Maps extension OIDs to the handlers that label and render extension values. The constructor
 * fills the map with a fixed set of handlers. A lookup for an OID with no handler creates a
 * fallback handler and stores it, so later lookups for that OID return the same object.
 * Registration is keyed by each handler's getOID(), so a later handler with the same OID replaces
 * the earlier one.
 */
package de.obvara.security.extension.common;

import de.obvara.security.extension.IX509ExtensionHandler;
import de.obvara.security.extension.IX509ExtensionRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * The standard extension registry
 * 
 * 
 */
public class DefaultExtensionRegistry implements IX509ExtensionRegistry {
	/**
	 * Raw map from OID string to handler. Lookups add entries too, so it grows by one entry for
	 * each distinct unknown OID looked up.
	 */
	private Map handlers = new HashMap();

	public DefaultExtensionRegistry() {
		super();
		// initDefault is protected and runs inside the constructor, so a subclass override runs
		// before that subclass's own field initializers.
		initDefault();
	}

	protected void initDefault() {
		registerExtensionHandler(new AuditIdentityHandler());
		registerExtensionHandler(new AuthorityInfoAccessHandler());
		registerExtensionHandler(new AuthorityKeyIdentifierHandler());
		registerExtensionHandler(new BasicConstraintsHandler());
		registerExtensionHandler(new BiometricInfoHandler());
		registerExtensionHandler(new CertificatePoliciesHandler());
		registerExtensionHandler(new CRLDistributionPointsHandler());
		registerExtensionHandler(new CRLNumberHandler());
		registerExtensionHandler(new DeltaCRLIndicatorHandler());
		registerExtensionHandler(new ExpiredCertsOnCRLHandler());
		registerExtensionHandler(new ExtendedKeyUsageHandler());
		registerExtensionHandler(new IssuerAltNamesHandler());
		registerExtensionHandler(new IssuingDistributionPointHandler());
		registerExtensionHandler(new KeyUsageHandler());
		registerExtensionHandler(new NameConstraintsHandler());
		registerExtensionHandler(new NoRevAvailHandler());
		registerExtensionHandler(new OCSPNocheckHandler());
		registerExtensionHandler(new PolicyConstraintsHandler());
		registerExtensionHandler(new PolicyMappingsHandler());
		registerExtensionHandler(new PrivateKeyUsagePeriodHandler());
		registerExtensionHandler(new QCStatementsHandler());
		registerExtensionHandler(new SubjectAltNamesHandler());
		registerExtensionHandler(new SubjectKeyIdentifierHandler());
		registerExtensionHandler(new TargetsHandler());

		registerExtensionHandler(new DateOfCertGenHandler());
		registerExtensionHandler(new ValidityModelHandler());
		registerExtensionHandler(new NetscapeCertificateTypeHandler());
		registerExtensionHandler(new ICCSNHandler());
	}

	/**
	 * Never returns null: a miss yields a new fallback handler bound to the requested OID.
	 */
	public IX509ExtensionHandler lookupExtensionHandler(String oid) {
		IX509ExtensionHandler handler = (IX509ExtensionHandler) handlers
				.get(oid);
		if (handler == null) {
			handler = new DefaultX509ExtensionHandler(oid);
			// Caching the fallback means calling lookupExtensionHandler("1.2.3") twice returns the
			// identical instance.
			registerExtensionHandler(handler);
		}
		return handler;
	}

	public void registerExtensionHandler(IX509ExtensionHandler handler) {
		// A put under an existing OID silently replaces the previous handler.
		handlers.put(handler.getOID(), handler);
	}

	public void unregisterExtensionHandler(IX509ExtensionHandler handler) {
		// Removal goes by OID, so whichever handler is registered under that OID is removed, even
		// if it is a different instance.
		handlers.remove(handler.getOID());
	}
}
