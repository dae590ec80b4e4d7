/*
 * Adds validation data to signature container entries of type T and leaves the actual writing to
 * the abstract extend(T, data). There are two entry points. extend(IVSSignatureContainerEntry)
 * always runs an EntryStateValidationDataCollector on the wrapped entry. process first asks the
 * given object for ready-made data and collects only when none is offered. Both collectors take
 * the revocation depth and type set on this instance, so the setters must be called before either
 * path runs.
 */
package de.obvara.security.app.signature;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.validation.ISignatureContainerEntryExtender;
import de.obvara.security.app.validation.RevocationInfoDepth;
import de.obvara.security.app.validation.RevocationInfoType;
import de.obvara.security.app.validation.common.EntryStateValidationDataCollector;
import de.obvara.security.app.validation.common.EntryValidationDataCollector;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IExtendedValidationDataSupport;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.adapter.AdapterTools;

import java.io.IOException;
import java.security.GeneralSecurityException;

public abstract class CommonValidationDataExtender<T extends ISignatureContainerEntry>
		implements ISignatureContainerEntryExtender,
		ISignatureContainerEntryProcessor {

	/**
	 * Held for subclasses; in this class nothing reads it except the getter.
	 */
	private boolean failOnError = false;

	/**
	 * Starts at -1 and, like failOnError, is only stored and returned here.
	 */
	private long maxSize = -1;

	/**
	 * Null until set; it is passed unchanged to each collector.
	 */
	private RevocationInfoDepth revocationInfoDepth;

	private RevocationInfoType revocationInfoType;

	@Override
	public void extend(IVSSignatureContainerEntry entry)
			throws GeneralSecurityException, IOException {
		EntryStateValidationDataCollector collector = new EntryStateValidationDataCollector(
				entry);
		collector.setRevocationInfoDepth(getRevocationInfoDepth());
		collector.setRevocationInfoType(getRevocationInfoType());
		IExtendedValidationData extendedValidationData = collector.collect();
		// The wrapped entry must be a T; the cast is unchecked, so a mismatch shows up only inside
		// the subclass.
		extend((T) entry.getEntry(), extendedValidationData);
	}

	abstract protected void extend(T entry,
			IExtendedValidationData extendedValidationData) throws IOException;

	public long getMaxSize() {
		return maxSize;
	}

	public RevocationInfoDepth getRevocationInfoDepth() {
		return revocationInfoDepth;
	}

	public RevocationInfoType getRevocationInfoType() {
		return revocationInfoType;
	}

	public boolean isFailOnError() {
		return failOnError;
	}

	/**
	 * Extend the implementor <code>o</code> with validation data. If a valid
	 * {@link IExtendedValidationData} is provided by <code>o</code> via the
	 * {@link IAdaptable} protocol, it is used, otherwise it is collected by
	 * calling {@link EntryValidationDataCollector}.
	 * 
	 */
	@Override
	public void process(Object o, ISignatureContainerEntry entry)
			throws SecurityApplicationException, IOException {
		// First choice: o adapts directly to IExtendedValidationData.
		IExtendedValidationData extendedValidationData = (IExtendedValidationData) AdapterTools
				.getAdapter(o, IExtendedValidationData.class, null);
		if (extendedValidationData == null) {
			// Second choice: o adapts to a support object that supplies the data, which may still
			// turn out null.
			IExtendedValidationDataSupport extendedValidationDataSupport = (IExtendedValidationDataSupport) AdapterTools
					.getAdapter(o, IExtendedValidationDataSupport.class, null);
			if (extendedValidationDataSupport != null) {
				extendedValidationData = extendedValidationDataSupport
						.getExtendedValidationData();
			}
		}
		if (extendedValidationData == null) {
			// Last resort: collect data for the entry itself, here with
			// EntryValidationDataCollector instead of the state-based collector that extend uses.
			EntryValidationDataCollector collector = new EntryValidationDataCollector(
					entry);
			collector.setRevocationInfoDepth(getRevocationInfoDepth());
			collector.setRevocationInfoType(getRevocationInfoType());
			extendedValidationData = collector.collect();
		}
		// The entry, not o, goes to the subclass, with the same unchecked cast to T.
		extend((T) entry, extendedValidationData);
	}

	public void setFailOnError(boolean failOnError) {
		this.failOnError = failOnError;
	}

	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}

	public void setRevocationInfoDepth(RevocationInfoDepth revocationInfoDepth) {
		this.revocationInfoDepth = revocationInfoDepth;
	}

	public void setRevocationInfoType(RevocationInfoType revocationInfoType) {
		this.revocationInfoType = revocationInfoType;
	}

}
