/*
 * Validates PDF timestamp entries: the timestamp itself is checked by the timestamp validator of
 * the current ValidationContext, and the resulting digest state is then extended with the
 * superclass's byte range and incremental-change checks. The main verify updates the delegate's
 * digest state in place and stores it back, whereas the signature validator works on a copy.
 */
package de.obvara.pdf.signature.verification;

import de.obvara.pdf.pd.MDPPermission;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.pdf.signature.common.PDSignatureByteRange;
import de.obvara.security.app.validation.ITimestampEntryValidator;
import de.obvara.security.app.validation.ITimestampValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSTimestamp;
import de.obvara.security.standard.validation.VSTimestampEntry;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Optional;

/**
 * {@link PDFTimestampEntryValidator} instances validate PDF timestamp entries.
 */
public class PDFTimestampEntryValidator extends
		PDFSignatureContainerEntryValidator<PDFTimestampEntry, VSTimestampEntry> implements
		ITimestampEntryValidator {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The application logger instance.
	 */
	private static final ILogger Log = PACKAGE.Log;

	@Override
	protected VSTimestampEntry createTargetState(PDFTimestampEntry entry, int entryNumber) {
		return new VSTimestampEntry(entry, entryNumber);
	}

	@Override
	public IVSTimestampEntry validate(ITimestampEntry timestampEntry,
			IDigest dataDigest, IValidationParameters parameters) {
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("Validating PDF timestamp...");
		}
		return super.validate((PDFTimestampEntry) timestampEntry, dataDigest,
				parameters);
	}

	@Override
	protected VSTimestampEntry verify(PDFTimestampEntry entry, PDFSignatureContainer container, IRandomAccess ra,
			Optional<PDSignatureByteRange> byteRange, IValidationParameters parameters) throws IOException {
		// compute the digest
		PDFSignatureContainer.DigestProvider dataProvider = new PDFSignatureContainer.DigestProvider(byteRange);
		// delegate the data verification
		VSTimestampEntry result = verify(entry, dataProvider, parameters);
		// The delegate's timestamp state and its digest state are cast to the concrete VSTimestamp
		// and VSDigest types so that they can be modified.
		VSTimestamp tsState = (VSTimestamp) result.getTimestampState();
		// create the final state object
		VSDigest digestState = (VSDigest) tsState.getDigestState();
		PDSignature signature = entry.getPDSignature();
		// The document's permissions are used only when transformations are considered; otherwise,
		// or when they are undefined, the default permissions apply and the default flag becomes
		// true.
		MDPPermission permission = MDPPermission.Undefined;
		boolean defaultPermission = false;
		if (isConsiderTransformations()) {
			permission = container.getPermissions();
		}
		if (permission == MDPPermission.Undefined) {
			defaultPermission = true;
			permission = getDefaultPermissions();
		}
		// The change provider must be set before checkByteRange, which reads the subsequent
		// changes through it.
		digestState.setChangeProvider(new PDFChangeProvider(entry));
		digestState.setAttribute(STATEATTR_PERMISSION,
				permission);
		digestState.setAttribute(STATEATTR_DEFAULTPERMISSIONS,
				defaultPermission);
		// verify the byte range
		checkByteRange(byteRange, ra, digestState, signature.getContentBytes().length, entry, permission);
		tsState.setDigestState(digestState);
		// An undefined digest result raises the timestamp state to 2.
		if (digestState.isUndefined()) {
			tsState.increaseState(2);
		}
		result.setTimestampState(tsState);
		return result;
	}

	/**
	 * A digest failure does not stop validation: the timestamp is still handed to the delegate
	 * with a null digest, and the delegate's digest state is then replaced by the invalid one. The
	 * digest is also null, without an error, when the entry names no hash algorithm.
	 */
	protected VSTimestampEntry verify(PDFTimestampEntry tsEntry,
			PDFSignatureContainer.DigestProvider dataProvider, IValidationParameters parameters) {
		VSDigest digest = null;
		IDigest dataDigest = null;
		try {
			if (tsEntry.getHashAlgorithmName() != null) {
				dataDigest = dataProvider.getDataDigest(tsEntry
						.getHashAlgorithmName());
			}
		} catch (NoSuchAlgorithmException e) {
			digest = VSDigest.createInvalid(CommonValidationMessages
					.ERROR_ALGORITHM_UNKNOWN(e, tsEntry
							.getHashAlgorithmName()));
		} catch (IOException e) {
			digest = VSDigest.createInvalid(CommonValidationMessages.ERROR_IO(e));
		} catch (Exception e) {
			digest = VSDigest.createInvalid(CommonValidationMessages.ERROR_IO(e));
		}
		// this is, what we have
		ITimestamp timestamp = tsEntry.getTimestamp();
		// so now we delegate the validation of the timestamp/signature itself
		ITimestampValidator delegateValidator = ValidationContext.get().getTimestampValidator();
		// The delegate gets a copy of the parameters that carries the entry's extended validation
		// data.
		ValidationParameters params = ValidationParameters.copy(parameters);
		params.setExtendedValidationData(tsEntry
				.getExtendedValidationData());
		// Exceptions thrown by the delegate are not caught here and propagate out of this method.
		IVSTimestamp delegateState = delegateValidator.validate(timestamp,
				dataDigest, params);
		if (digest != null) {
			// replace the digest state with the one for the whole PDF
			((VSTimestamp) delegateState).setDigestState(digest);
		}
		VSTimestampEntry entryState = new VSTimestampEntry(tsEntry);
		entryState.setTimestampState(delegateState);
		return entryState;
	}
}
