package de.obvara.tr3110.pace;

import de.obvara.security.smartcard.model.app.CardApplicationException;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.params.ECDomainParameters;

/**
 * The standardized domain parameters of TR-03110 (ids 8 to 18: NIST and Brainpool curves) for
 * PACE with elliptic curves.
 */
public class DomainParameters {

	/**
	 * The array index is the parameter id. Ids 0 to 7 hold null and are rejected. For example, id
	 * 12 gives secp256r1 and id 18 gives secp521r1.
	 */
	private static final String[] CURVES = new String[] { null, null, null, null, null, null, null, null,
			"secp192r1", "brainpoolP192r1", "secp224r1", "brainpoolP224r1", "secp256r1", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"brainpoolP256r1", "brainpoolP320r1", "secp384r1", "brainpoolP384r1", "brainpoolP512r1", "secp521r1" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	/**
	 * The domain parameters with the standardized id <code>parameterId</code>.
	 */
	public static DomainParameters create(Integer parameterId) throws CardApplicationException {
		// Null, negative, too large and unassigned ids all give the same exception.
		if (parameterId == null || parameterId < 0 || parameterId >= CURVES.length || CURVES[parameterId] == null) {
			throw new CardApplicationException("PACE domain parameters " + parameterId + " not supported"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String name = CURVES[parameterId];
		X9ECParameters x9 = org.bouncycastle.asn1.x9.ECNamedCurveTable.getByName(name);
		if (x9 == null) {
			// The custom table is tried only when the standard named curve table has no entry for
			// the name.
			x9 = CustomNamedCurves.getByName(name);
		}
		if (x9 == null) {
			throw new CardApplicationException("curve " + name + " not available"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Only curve, generator, order and cofactor are kept.
		return new DomainParameters(parameterId, name,
				new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH()));
	}

	private final int id;

	private final String name;

	private final ECDomainParameters parameters;

	protected DomainParameters(int id, String name, ECDomainParameters parameters) {
		this.id = id;
		this.name = name;
		this.parameters = parameters;
	}

	/**
	 * A key agreement (ECDH with generic mapping) on these parameters.
	 */
	public KeyAgreementFunction createKeyAgreementFunction() {
		return new KeyAgreementFunction(parameters);
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ECDomainParameters getParameters() {
		return parameters;
	}
}
