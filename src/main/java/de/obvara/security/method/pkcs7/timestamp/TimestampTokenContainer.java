package de.obvara.security.method.pkcs7.timestamp;

import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.pkcs7.TimestampTokenContainerValidator;
import de.obvara.security.method.pkcs7.verification.CMSBasedSignatureContainer;
import de.obvara.tools.collection.ListTools;

import java.util.Collections;
import java.util.List;

/**
 * An PKCS7 based signature container specialized for timestamp token.
 */
public class TimestampTokenContainer extends CMSBasedSignatureContainer {

	/**
	 * A variant of a signature entry that is also a timestamp entry.
	 */
	private TimestampTokenEntry entry;

	/**
	 * @param token
	 *            The timestamp token this container represents.
	 */
	public TimestampTokenContainer(TimestampToken token) {
		// The CMS is taken from the token's own container, so this container and its single entry
		// share the same CMS.
		super(token.getSignatureContainer().getCms());
		entry = new TimestampTokenEntry(token);
	}

	protected ISignatureContainerValidator createSignatureContainerValidator() {
		return new TimestampTokenContainerValidator();
	}

	/**
	 * A timestamp container always has exactly one entry; the list is read-only, so callers cannot
	 * add or remove entries.
	 */
	@Override
	public List<TimestampTokenEntry> getEntries() {
		return Collections.unmodifiableList(ListTools.with(getEntry()));
	}

	public TimestampTokenEntry getEntry() {
		return entry;
	}

}
