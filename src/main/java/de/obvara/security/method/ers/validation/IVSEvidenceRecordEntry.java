package de.obvara.security.method.ers.validation;

import de.obvara.security.validation.IVSSignatureContainerEntry;

/**
 * The state of a signature container entry holding an evidence record.
 */
public interface IVSEvidenceRecordEntry extends IVSSignatureContainerEntry {

	/**
	 * The state of the evidence record held by this entry.
	 */
	public IVSEvidenceRecord getEvidenceRecordState();

}
