/*
 * Lists every extension of an X509Extension source as an ExtensionType, with critical OIDs first
 * and then non-critical ones. For each OID, the handler that X509ExtensionRegistry returns renders
 * the value as a string, which is wrapped as an element in an AnyType. The extension result copies
 * the validity of a separate target state instead of judging the extension itself.
 * OCSPContentBuilder reuses this builder for both response-level and single-response extensions.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.extension.IX509ExtensionHandler;
import de.obvara.security.extension.X509ExtensionRegistry;
import de.obvara.security.validation.IValidationState;

import java.io.IOException;
import java.security.cert.X509Extension;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import oasis.names.tc.dss._1_0.core.schema.AnyType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.ExtensionType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.ExtensionsType;

import org.etsi.uri._01903.v1_3.IdentifierType;
import org.etsi.uri._01903.v1_3.ObjectIdentifierType;
import org.etsi.uri._01903.v1_3.QualifierType;

/**
 * {@link X509Extension} state >< ExtensionsType
 * 
 */
class ExtensionsBuilder extends AbstractBuilder<ExtensionsType> {

	private final X509Extension x509Extensions;

	/**
	 * Validation state whose isValid decides the ExtensionOK result of every extension this
	 * builder produces.
	 */
	private final IValidationState targetState;

	public ExtensionsBuilder(VerificationReportBuilderContext context,
			X509Extension x509Extensions, IValidationState targetState) {
		super(context);
		this.x509Extensions = x509Extensions;
		this.targetState = targetState;
	}

	private ExtensionType createExtension(String oid, boolean critical)
			throws BuilderException {
		ExtensionType type = DssVrOF.createExtensionType();
		type.setExtnId(createObjectIdentifier(oid));
		type.setCritical(critical);

		String stringValue;
		// The handler is looked up per OID; an IOException while rendering becomes a
		// BuilderException, which aborts the whole extensions list.
		IX509ExtensionHandler handler = X509ExtensionRegistry.get()
				.lookupExtensionHandler(oid);
		try {
			stringValue = handler.getStringValue(x509Extensions);
		} catch (IOException e) {
			throw new BuilderException(e);
		}
		AnyType anyType = DssCoreOF.createAnyType();
		anyType.getAny().add(toElement(stringValue));
		type.setExtnValue(anyType);

		// its ok, if it is valid.
		if (targetState.isValid()) {
			type.setExtensionOK(ResultBuilder.getValid());
		} else {
			// Invalid and undecided target states both land here, so an extension is never
			// reported as invalid.
			type.setExtensionOK(ResultBuilder.getIndetermined());
		}
		return type;
	}

	private ObjectIdentifierType createObjectIdentifier(String oid) {
		ObjectIdentifierType type = XadesOF.createObjectIdentifierType();
		IdentifierType identifier = XadesOF.createIdentifierType();
		// For example, OID 1.2.3 becomes urn:oid:1.2.3, qualified as OID_AS_URN.
		identifier.setValue("urn:oid:" + oid);
		identifier.setQualifier(QualifierType.OID_AS_URN);
		type.setIdentifier(identifier);
		return type;
	}

	public ExtensionsType getResult() throws BuilderException {
		ExtensionsType type = DssVrOF.createExtensionsType();
		// These sets may be null when no extensions exist; a null set is treated as empty.
		Set<String> oids = x509Extensions.getCriticalExtensionOIDs();
		for (Iterator<String> it = oids == null ? Collections.<String> emptySet().iterator() : oids.iterator(); it.hasNext();) {
			String oid = it.next();
			ExtensionType extension = createExtension(oid, true);
			type.getExtension().add(extension);
		}
		// Non-critical extensions are added after all critical ones, so the output order is
		// critical first and then non-critical, each group in its set's iteration order.
		oids = x509Extensions.getNonCriticalExtensionOIDs();
		for (Iterator<String> it = oids == null ? Collections.<String> emptySet().iterator() : oids.iterator(); it.hasNext();) {
			String oid = it.next();
			ExtensionType extension = createExtension(oid, false);
			type.getExtension().add(extension);
		}
		return type;
	}
}
