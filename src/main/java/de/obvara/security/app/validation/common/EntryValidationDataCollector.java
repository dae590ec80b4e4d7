/*
 * Produces extended validation data for one signature container entry by first validating the
 * entry from scratch and then harvesting the resulting state. collect() runs validate() and hands
 * the state to an EntryStateValidationDataCollector, so both steps run under this collector's
 * revocation settings.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.RevocationInfoType;
import de.obvara.security.app.validation.ValidationContextFactory;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.standard.validation.commonpki.OCSPDepth;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;

public class EntryValidationDataCollector extends CommonValidationDataCollector {
	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final ISignatureContainerEntry entry;

	public EntryValidationDataCollector(ISignatureContainerEntry entry) {
		super();
		this.entry = entry;
	}

	@Override
	public IExtendedValidationData collect() throws IOException {
		IValidationState state = validate();
		EntryStateValidationDataCollector dataCollector = new EntryStateValidationDataCollector(
				state);
		// Both settings must be copied before collect(), because the state collector reads them
		// while it walks.
		dataCollector.setRevocationInfoDepth(getRevocationInfoDepth());
		dataCollector.setRevocationInfoType(getRevocationInfoType());
		return dataCollector.collect();
	}

	/**
	 * @return Returns the entry.
	 */
	public ISignatureContainerEntry getEntry() {
		return entry;
	}

	protected IValidationState validate() {
		IArgs args = Args.create();
		RevocationInfoType revocationInfoType = getRevocationInfoType();
		// For example, OCSP gives checkCRL false and checkOCSP true, while ANY turns both checks
		// on.
		args.put("checkCRL", revocationInfoType == RevocationInfoType.ANY
				|| revocationInfoType == RevocationInfoType.CRL);
		args.put("checkOCSP", revocationInfoType == RevocationInfoType.ANY
				|| revocationInfoType == RevocationInfoType.OCSP);
		args.put("ocspDepth", OCSPDepth.FULL);
		// With no caching, a fresh validation runs instead of reusing states stored on the entry.
		args.put("stateCachingStrategy", StateCachingStrategy.noCache());

		IValidationContext context = ValidationContextFactory.get()
				.createValidationContext(args);
		ValidationParameters parameters = new ValidationParameters();
		// The entry is validated with a null digest and default parameters.
		return context.getSignatureContainerEntryValidator().validate(getEntry(), null,
				parameters);
	}
}
