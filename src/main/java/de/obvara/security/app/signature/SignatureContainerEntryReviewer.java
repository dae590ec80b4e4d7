/*
 * Reviews a single signature container entry. Only signature entries are accepted, and each one
 * goes to the configured reviewer with no context and fresh default validation parameters. The
 * reviewer's messages are logged at debug level, and an invalid result becomes an exception that
 * carries those messages.
 */
package de.obvara.security.app.signature;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;

/**
 * Default implementation of an {@link ISignatureContainerEntryProcessor}.
 * 
 */
public class SignatureContainerEntryReviewer implements
		ISignatureContainerEntryProcessor {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * The reviewer supplied at construction is the only source of the review result.
	 */
	private final IReviewer<ISignatureEntry, IVSSignatureEntry> signatureReviewer;

	/**
	 * Create a new instance of this processor accepting only signatures.
	 * 
	 * @param signatureReviewer
	 *            The {@link IReviewer} to apply to the signature entry.
	 */
	public SignatureContainerEntryReviewer(
			IReviewer<ISignatureEntry, IVSSignatureEntry> signatureReviewer) {
		super();

		this.signatureReviewer = signatureReviewer;
	}

	public IReviewer<ISignatureEntry, IVSSignatureEntry> getSignatureReviewer() {
		return signatureReviewer;
	}

	/**
	 * Signature entries will be reviewed (on the signature only). Others are
	 * not
	 * accepted.
	 */
	@Override
	public void process(Object context, ISignatureContainerEntry containerEntry)
			throws SecurityApplicationException, IOException {
		// Any other entry type, including null, is rejected before the cast below.
		if (!(containerEntry instanceof ISignatureEntry)) {
			throw new SecurityApplicationException("Unexpected entry type");
		}
		ISignatureEntry signatureEntry = (ISignatureEntry) containerEntry;

		Log.log(Level.DEBUG,
				"Reviewing signature.");
		// The context argument of process is not passed on. The reviewer gets null in its place
		// and a new default ValidationParameters.
		IVSSignatureEntry vsEntry = getSignatureReviewer().review(
				signatureEntry, null, new ValidationParameters());
		Log.log(Level.DEBUG,
				"Signature review result: " + vsEntry.getState());
		// Each message becomes one line prefixed by its severity. A message that is none of info,
		// warning or error still adds an empty line.
		StringBuilder sb = new StringBuilder();
		for (IValidationMessage message : vsEntry.getMessages()) {
			if (message.isInfo()) {
				sb.append("INFO: " + message.getText());
			} else if (message.isWarning()) {
				sb.append("WARNING: " + message.getText());
			} else if (message.isError()) {
				sb.append("ERROR: " + message.getText());
			}
			sb.append(StringTools.LS);
		}
		Log.log(Level.DEBUG, sb.toString());
		// Only an invalid state fails. Other states end the call normally after logging, and the
		// exception text repeats the collected message lines.
		if (vsEntry.isInvalid()) {
			throw new SecurityApplicationException("Signature review failed:"
					+ StringTools.LS + sb.toString());
		}
	}
}
