/*
 * Report model for an archive timestamp chain. After the inherited initialization it records the
 * hash tree renewal's digest algorithm and dates, then builds one ArchiveTimestamp element per
 * timestamp state. Messages are taken directly from the chain state and its renewal state instead
 * of by walking the state node tree. The renewal node is the only additional state text.
 */
package de.obvara.stage.report.model;

import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.method.ers.validation.ArchiveTimestampChainStateNode;

import de.obvara.security.method.ers.validation.IVSArchiveTimestamp;
import de.obvara.security.method.ers.validation.IVSArchiveTimestampChain;
import de.obvara.security.method.ers.validation.IVSHashtreeRenewal;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A report element for {@link IVSArchiveTimestampChain}
 */
public class ArchiveTimestampChain extends CommonStateReportElement<IVSArchiveTimestampChain> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/** the timestamps */
	public ArchiveTimestamp[] archiveTimestamps;

	public String digestAlgorithm;

	/** renewal information */
	public String validUntil;

	/** renewal information */
	public String renewalDate;

	public ArchiveTimestampChain(IVSArchiveTimestampChain validationState) throws Exception {
		super(validationState);
	}

	/**
	 * Additionally collect the {@link StateText} elements
	 * 
	 * @return the result
	 */
	protected StateText[] collectAdditionalStateTexts()
	{
		/*
		 * renewal
		 */
		ArchiveTimestampChainStateNode stateNode = (ArchiveTimestampChainStateNode) this.stateNode;

		List<StateText> stateTextList = new ArrayList<StateText>();
		List<IStateNode> subStateNodes = new ArrayList<IStateNode>();
		// A null renewal node yields an empty array; the loop below has no null check of its own.
		if (stateNode.getRenewalStateNode() != null) {
			subStateNodes.add(stateNode.getRenewalStateNode());
		}

		for (IStateNode node : subStateNodes) {
			StateText stateText = StateText.create(node);
			stateTextList.add(stateText);
		}

		return stateTextList.toArray(new StateText[stateTextList.size()]);
	}

	/**
	 * Collect the validation messages of the chain and of its renewal state
	 * 
	 * @return the result
	 */
	protected Message[] collectMessages() {
		List<Message> messageList = new ArrayList<Message>();

		// Only messages that createMessage labels as error or warning are kept. Chain messages
		// come before renewal messages.
		for (IValidationMessage message : state.getMessages()) {
			Message reportMessage = createMessage(message);
			if (reportMessage != null) {
				messageList.add(reportMessage);
			}
		}
		for (IValidationMessage message : state.getRenewalState().getMessages()) {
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

		// Defaults; the dates stay "n/a" when absent or when formatting throws.
		this.archiveTimestamps = new ArchiveTimestamp[0];
		this.validUntil = "n/a";
		this.renewalDate = "n/a";

		IVSHashtreeRenewal renewal = state.getRenewalState();

		this.digestAlgorithm = renewal.getDigestAlgorithm();

		Date date = renewal.getValidityEndDate();
		if (date != null) {
			try {
				validUntil = Report.DATE_FORMAT.format(date);
			} catch (Exception e) {
				// nothing to do
			}
		}
		date = renewal.getRenewalDate();
		if (date != null) {
			try {
				renewalDate = Report.DATE_FORMAT.format(date);
			} catch (Exception e) {
				// nothing to do
			}
		}

		// Children keep the order of getArchiveTimestampStates. An exception from any child
		// constructor aborts construction of this element.
		List<ArchiveTimestamp> archiveTimestampList = new ArrayList<ArchiveTimestamp>();
		for (IVSArchiveTimestamp timestampState : state.getArchiveTimestampStates()) {
			archiveTimestampList.add(new ArchiveTimestamp(timestampState));
		}
		this.archiveTimestamps = archiveTimestampList.toArray(new ArchiveTimestamp[archiveTimestampList
				.size()]);
	}

}
