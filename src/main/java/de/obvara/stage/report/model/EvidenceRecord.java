/*
 * Report model for an evidence record. After the inherited initialization it builds one
 * SignatureFile per data-object locator that the container validator stored as a state attribute,
 * and one ArchiveTimestampChain element per chain state. Messages come straight from the record's
 * own state instead of the node tree. ersFile is not set here; Report assigns it after
 * construction.
 */
package de.obvara.stage.report.model;

import com.rentatix.security.method.ers.validation.EvidenceRecordContainerValidator;

import de.obvara.security.method.ers.validation.IVSArchiveTimestampChain;
import de.obvara.security.method.ers.validation.IVSEvidenceRecord;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A report element for {@link IVSEvidenceRecord}
 */
public class EvidenceRecord extends CommonStateReportElement<IVSEvidenceRecord> {

	private static final IMessageBundle Msg = PACKAGE.Messages;
	/** The evidence record file */
	public SignatureFile ersFile;
	/** The additionallly referenced data files */
	public SignatureFile[] referencedFiles;

	/** the archive timestamp chains */
	public ArchiveTimestampChain[] archiveTimestampChains;

	public EvidenceRecord(IVSEvidenceRecord validationState) throws Exception {
		super(validationState);
	}

	/**
	 * Collect the validation messages directly from the evidence record state
	 * 
	 * @return the result
	 */
	protected Message[] collectMessages() {
		List<Message> messageList = new ArrayList<Message>();

		for (IValidationMessage message : state.getMessages()) {
			Message reportMessage = createMessage(message);
			if (reportMessage != null) {
				messageList.add(reportMessage);
			}
		}

		return messageList.toArray(new Message[messageList.size()]);
	}

	/**
	 * @throws Exception
	 */
	protected void initialize() throws Exception {
		super.initialize();

		this.archiveTimestampChains = new ArchiveTimestampChain[0];
		this.referencedFiles = new SignatureFile[0];

		// Unchecked cast of the attribute. If the attribute is absent, referencedFiles stays the
		// empty array set above.
		List<ILocator> locatorList = (List<ILocator>) state
				.getAttribute(EvidenceRecordContainerValidator.ATTR_DATAOBJECTLOCATORS);
		if (locatorList != null) {
			this.referencedFiles = new SignatureFile[locatorList.size()];
			int i = 0;
			for (ILocator locator : locatorList) {
				// The index follows list iteration order, so the files keep the locator order.
				this.referencedFiles[i++] = new SignatureFile(locator);
			}
		}

		List<ArchiveTimestampChain> archiveTimestampChainList = new ArrayList<ArchiveTimestampChain>();
		for (IVSArchiveTimestampChain chainState : state.getArchiveTimestampChainStates()) {
			archiveTimestampChainList.add(new ArchiveTimestampChain(chainState));
		}
		this.archiveTimestampChains = archiveTimestampChainList
				.toArray(new ArchiveTimestampChain[archiveTimestampChainList.size()]);
	}

}
