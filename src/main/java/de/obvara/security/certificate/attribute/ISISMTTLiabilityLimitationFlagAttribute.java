/*
 * Reads value 0 as a DER boolean and shows it as a localized limited or unlimited label. isLimited
 * exposes the same flag to callers.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;

public class ISISMTTLiabilityLimitationFlagAttribute extends AbstractSingleValueAttribute {

	static public String OID = "0.2.262.1.10.12.0";

	public ISISMTTLiabilityLimitationFlagAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg
				.getString("ISISMTTLiabilityLimitationFlagAttribute.Label"); //$NON-NLS-1$
	}

	@Override
	public String getStringValue() {
		// true selects the limited label and false the unlimited one.
		if (isLimited()) {
			return Msg
					.getString("ISISMTTLiabilityLimitationFlagAttribute.LabelLimited"); //$NON-NLS-1$
		} else {
			return Msg
					.getString("ISISMTTLiabilityLimitationFlagAttribute.LabelUnlimited"); //$NON-NLS-1$
		}
	}

	/**
	 * Reads only value 0; the flag is a single boolean.
	 */
	public boolean isLimited() {
		return getAttribute().getAttrValue(0).toDERBoolean().isTrue();
	}

}
