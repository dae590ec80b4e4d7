/*
 * Builds the starting state for a timestamp entry: an entry state whose timestamp state wraps the
 * entry's own timestamp.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.standard.validation.VSTimestamp;
import de.obvara.security.standard.validation.VSTimestampEntry;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.validation.IVSSignatureContainerEntry;

/**
 * A factory to create the start state for a {@link ITimestampEntry}.
 * 
 * 
 */
public class TimestampEntryDefaultStateFactory implements
		ISignatureContainerEntryDefaultStateFactory {

	@Override
	public IVSSignatureContainerEntry createDefaultState(
			ISignatureContainerEntry entry) {
		// The entry must be an ITimestampEntry; any other type fails the cast with a
		// ClassCastException before any state is set.
		VSTimestampEntry stampState = new VSTimestampEntry(
				(ITimestampEntry) entry);
		ITimestamp timestamp = ((ITimestampEntry) entry).getTimestamp();
		stampState.setTimestampState(new VSTimestamp(timestamp));
		return stampState;
	}
}
