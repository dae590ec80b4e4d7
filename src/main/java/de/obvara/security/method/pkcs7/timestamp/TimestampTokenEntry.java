/*
 * A container entry that stands for one timestamp token. The token is both the entry's
 * implementation object and its timestamp. The creation time is the generation time read from the
 * token's parsed timestamp info. Attributes live in a map of the entry's own, apart from the
 * token. The adapter lookup serves one type only: the default state factory for timestamp entries.
 */
package de.obvara.security.method.pkcs7.timestamp;

import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.app.validation.common.TimestampEntryDefaultStateFactory;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.Date;

/**
 * A signature entry that also represents an included timestamp token.
 */
public class TimestampTokenEntry implements ITimestampEntry, IAdapterSupport {

	private static final ILogger Log = PACKAGE.Log;

	private TimestampToken token;

	/**
	 * Each entry has its own map, so attributes set here are not visible on other entries for the
	 * same token.
	 */
	private AttributeMap attributes = new AttributeMap();

	/**
	 * @param token
	 *            This entry is represented by a timestamp token
	 */
	public TimestampTokenEntry(TimestampToken token) {
		super();
		this.token = token;

	}

	public <T> T getAdapter(Class<T> adapterType) {
		// The type is checked by identity, so a subtype or supertype of the factory interface gets
		// null, not a factory; each matching call builds a new factory.
		if (adapterType == ISignatureContainerEntryDefaultStateFactory.class) {
			return (T) new TimestampEntryDefaultStateFactory();
		}
		return null;
	}

	public Object getAttribute(Object name) {
		return attributes.getAttribute(name);
	}

	public Date getCreationTime() {
		Date creationTime;
		// If parsing the timestamp info fails, the IOException is logged as a warning and null is
		// returned, so callers of getCreationTime must accept a null date.
		try {
			ITimestampInfo timestampInfo = getTimestamp().getTimestampInfo();
			creationTime = timestampInfo.getGenTime();
		} catch (IOException e) {
			Log.log(Level.WARN, e.getMessage(), new Object[] { e });
			creationTime = null;
		}
		return creationTime;
	}

	public Object getImpl() {
		return getTimestamp();
	}

	/**
	 * Always null; the document signed by a timestamp is not reachable from this entry.
	 */
	public ILocator getSignedDocument() throws IOException {
		return /*
				 * non attached timestamps have no signed content locator.
				 */null;
	}

	public TimestampToken getTimestamp() {
		return token;
	}

	public Object removeAttribute(Object name) {
		return attributes.removeAttribute(name);
	}

	public Object setAttribute(Object name, Object value) {
		return attributes.setAttribute(name, value);
	}

}
