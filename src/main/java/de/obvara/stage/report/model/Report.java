/*
 * Top-level report model. It accepts either an already validated signed document or a plain
 * document, which it validates through the DocumentValidatorFactory functor. From the signed
 * document state it builds the settings and an optional Doc. It then walks every signature
 * container and sorts each entry into signatures, timestamps or evidence records. A detached
 * container yields one SignatureFile, shared by every element built from that container's entries.
 */
package de.obvara.stage.report.model;

import com.rentatix.security.document.validation.DocumentValidatorFactory;
import com.rentatix.security.document.validation.IVSSignedDocument;

import de.obvara.document.model.IDocument;
import de.obvara.security.method.ers.validation.IVSEvidenceRecordEntry;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.TransientLocator;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The Report Model
 */
public class Report {

	/** The date format */
	public static final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance(DateFormat.LONG,
			DateFormat.FULL);

	/** The document */
	public IDocument idoc;

	/** The signed document state */
	public IVSSignedDocument signedDocumentState;

	/** The settings */
	public Settings settings;

	/** The document */
	public Doc document;

	/** The signatures */
	public Signature[] signatures;

	/** The timestamps */
	public Timestamp[] timestamps;

	/** The evidence records */
	public EvidenceRecord[] evidenceRecords;

	/**
	 * Input must be an IVSSignedDocument or an IDocument; anything else fails a cast.
	 */
	public Report(Object input) throws Exception {
		if (input instanceof IVSSignedDocument) {
			idoc = ((IVSSignedDocument) input).getSignedDocument().getDocument();
			signedDocumentState = (IVSSignedDocument) input;
		} else {
			idoc = (IDocument) input;
			Args args = Args.create();
			args.put("document", input);
			args.put("forceValidation", "full");
			// The functor result must be an IVSSignedDocument, or the cast throws.
			signedDocumentState = (IVSSignedDocument) FunctorTools.perform(
					DocumentValidatorFactory.ID, args);
		}
		settings = new Settings(signedDocumentState);

		ILocator locator = idoc.getLocator();
		// Doc is skipped for documents without a locator or with a TransientLocator, leaving
		// document null.
		if (locator == null || locator instanceof TransientLocator) {
			document = null;
		} else {
			document = new Doc(idoc);
		}

		List<Signature> signatureList = new ArrayList<Signature>();
		List<Timestamp> timestampList = new ArrayList<Timestamp>();
		List<EvidenceRecord> evidenceRecordsList = new ArrayList<EvidenceRecord>();

		for (IVSSignatureContainer entry : signedDocumentState.getSignatureContainerStates()) {
			ISignatureContainer container = entry.getSignatureContainer();
			SignatureFile signatureFile = null;
			// Only detached containers get a file; for other containers every element gets null.
			if (container != null && container.isDetached()) {
				signatureFile = new SignatureFile(container);
			}
			for (IVSSignatureContainerEntry signatureContainerEntryState : entry.getEntryStates()) {
				// Entries of any other type are ignored.
				if (signatureContainerEntryState instanceof IVSSignatureEntry) {
					IVSSignatureEntry signatureEntryState = (IVSSignatureEntry) signatureContainerEntryState;
					Signature signature = new Signature(signatureEntryState);
					// The file is assigned after construction, so it is not available while the
					// element initializes itself.
					signature.signatureFile = signatureFile;
					signatureList.add(signature);
				} else if (signatureContainerEntryState instanceof IVSTimestampEntry) {
					IVSTimestampEntry timestampEntryState = (IVSTimestampEntry) signatureContainerEntryState;
					Timestamp timeStamp = new Timestamp(timestampEntryState.getTimestampState());
					timeStamp.timestampFile = signatureFile;
					timestampList.add(timeStamp);
				} else if (signatureContainerEntryState instanceof IVSEvidenceRecordEntry) {
					IVSEvidenceRecordEntry evidenceRecordEntryState = (IVSEvidenceRecordEntry) signatureContainerEntryState;
					EvidenceRecord evidenceRecord = new EvidenceRecord(evidenceRecordEntryState
							.getEvidenceRecordState());
					evidenceRecord.ersFile = signatureFile;
					evidenceRecordsList.add(evidenceRecord);
				}
			}
		}
		// Each array keeps container order, then entry order within each container.
		signatures = signatureList.toArray(new Signature[signatureList.size()]);
		timestamps = timestampList.toArray(new Timestamp[timestampList.size()]);
		evidenceRecords = evidenceRecordsList.toArray(new EvidenceRecord[evidenceRecordsList.size()]);
	}
}
