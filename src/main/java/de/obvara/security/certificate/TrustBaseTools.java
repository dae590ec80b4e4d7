/*
 * Finds and attaches trust bases, stored as attributes under one key on providers or certificates.
 * A certificate lookup checks the certificate's own attribute, then falls back to its provider; a
 * provider lookup tries an adapter, then the stored attribute, and finally creates a default trust
 * base and stores it so later calls return that same object.
 */
package de.obvara.security.certificate;

import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * Helper class for {@link ITrustBase}
 */
public class TrustBaseTools {

	static public class DefaultTrustBase implements ITrustBase {
		private final ICertificateProvider certificateProvider;

		public DefaultTrustBase(ICertificateProvider certificateProvider) {
			super();
			this.certificateProvider = certificateProvider;
		}

		@Override
		public String getLabel() {
			// The label comes from the provider only when it supports presentation; otherwise it
			// is empty, as is the type.
			if (certificateProvider instanceof IPresentationSupport) {
				return ((IPresentationSupport) certificateProvider).getLabel();
			}
			return "";
		}

		@Override
		public String getType() {
			return "";
		}
	}

	private static final Attribute ATTR_TRUSTBASE = new Attribute(
			"trustBase");

	static public ITrustBase getTrustBase(ICertificateProvider provider) {
		ITrustBase result = AdapterTools.getAdapter(provider, ITrustBase.class,
				null);
		if (result == null) {
			if (provider instanceof IAttributeSupport) {
				result = (ITrustBase) ((IAttributeSupport) provider)
						.getAttribute(ATTR_TRUSTBASE);
			}
			if (result == null) {
				result = new DefaultTrustBase(provider);
				setTrustBase(provider, result);
			}
		}
		return result;
	}

	static public ITrustBase getTrustBase(IX509Certificate certificate) {
		ITrustBase result = (ITrustBase) certificate
				.getAttribute(ATTR_TRUSTBASE);
		if (result == null) {
			result = getTrustBase(certificate.getCertificateProvider());
		}
		return result;
	}

	static public void setTrustBase(ICertificateProvider provider,
			ITrustBase trustBase) {
		// A provider without attribute support keeps nothing, so getTrustBase builds a new default
		// for it on every call.
		if (provider instanceof IAttributeSupport) {
			((IAttributeSupport) provider).setAttribute(ATTR_TRUSTBASE,
					trustBase);

		}
	}

	static public void setTrustBase(IX509Certificate certificate,
			ITrustBase trustBase) {
		certificate.setAttribute(ATTR_TRUSTBASE, trustBase);
	}
}
