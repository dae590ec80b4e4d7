package de.obvara.pdf.signature.verification;

import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.timestamp.ITimestampInfo;

import java.io.IOException;
import java.util.Date;

/**
 * A document timestamp of a PDF document: the signature dictionary with the timestamp token of its
 * /Contents.
 */
public class PDFTimestampEntry extends PDFSignatureContainerEntry implements ITimestampEntry {

	private final ITimestamp timestamp;

	public PDFTimestampEntry(PDSignature pdSignature, ITimestamp timestamp) {
		super(pdSignature);
		this.timestamp = timestamp;
	}

	@Override
	public Date getCreationTime() {
		try {
			ITimestampInfo info = timestamp.getTimestampInfo();
			// The token's generation time takes precedence over /M. A token without a time also
			// falls back.
			if (info != null && info.getGenTime() != null) {
				return info.getGenTime();
			}
		} catch (IOException e) {
			// fall back to the signature dictionary
		}
		return super.getCreationTime();
	}

	/**
	 * The digest algorithm of the timestamp's message imprint, or null.
	 */
	@Override
	public String getHashAlgorithmName() {
		try {
			ITimestampInfo info = timestamp.getTimestampInfo();
			// A token that cannot be read gives null, the same as a token without info.
			return info == null ? null : info.getMessageImprintAlgorithmName();
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public ITimestamp getTimestamp() {
		return timestamp;
	}
}
