/*
 * Report model for one archive timestamp of an evidence record. The inherited initialize builds
 * the state node, state text and messages, then this class adds renewal data formatted with
 * Report.DATE_FORMAT and a nested Timestamp element. collectAdditionalStateTexts runs inside
 * super.initialize and turns the hash tree, the timestamp signature's child nodes, the
 * qualification and the renewal node into StateText entries, in that order.
 */
package de.obvara.stage.report.model;

import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.common.TimestampStateNode;
import com.rentatix.security.method.ers.validation.ArchiveTimestampStateNode;

import de.obvara.security.method.ers.validation.IVSArchiveTimestamp;
import de.obvara.security.method.ers.validation.IVSTimestampRenewal;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A report element for {@link IVSArchiveTimestamp}
 */
public class ArchiveTimestamp extends CommonStateReportElement<IVSArchiveTimestamp> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/** the timestamp */
	public Timestamp timestamp;

	/** the timestamp signature algorithm */
	public String signatureAlgorithm;

	/** the timestamp key bit size */
	public String keyBitSize;

	/** renewal information */
	public String renewalDate;

	/** renewal information */
	public String validUntil;

	public ArchiveTimestamp(IVSArchiveTimestamp validationState) throws Exception {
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
		 * hashtree, timestamp signature, qualification, renewal
		 */
		ArchiveTimestampStateNode stateNode = (ArchiveTimestampStateNode) this.stateNode;

		List<StateText> stateTextList = new ArrayList<StateText>();

		// Nodes are gathered first and filtered in the loop below, so a getter that returns null
		// is skipped instead of reaching StateText.create.
		List<IStateNode> subStateNodes = new ArrayList<IStateNode>();
		subStateNodes.add(stateNode.getHashTreeStateNode());
		TimestampStateNode timestampStateNode = stateNode.getTimestampStateNode();
		if (timestampStateNode != null) {
			// The signature node's children are flattened into the list; the signature node itself
			// is not added.
			if (timestampStateNode.getSignatureStateNode() != null) {
				subStateNodes.addAll(timestampStateNode.getSignatureStateNode().getChildren());
			}
			subStateNodes.add(timestampStateNode.getQualificationStateNode());
		}
		subStateNodes.add(stateNode.getRenewalStateNode());

		for (IStateNode node : subStateNodes) {
			if (node == null) {
				continue;
			}
			StateText stateText = StateText.create(node);
			stateTextList.add(stateText);
		}

		return stateTextList.toArray(new StateText[stateTextList.size()]);
	}

	/**
	 * @throws Exception
	 */
	protected void initialize() throws Exception {
		super.initialize();

		// These stay "n/a" when the renewal has no date or formatting throws.
		this.validUntil = "n/a";
		this.renewalDate = "n/a";

		IVSTimestampRenewal timestampRenewal = state.getRenewalState();

		signatureAlgorithm = timestampRenewal.getSignatureAlgorithm();
		// Stored as text whatever the getter returns, e.g. 2048 becomes "2048".
		keyBitSize = String.valueOf(timestampRenewal.getKeyBitSize());

		Date date = timestampRenewal.getValidityEndDate();
		if (date != null) {
			try {
				validUntil = Report.DATE_FORMAT.format(date);
			} catch (Exception e) {
				// nothing to do
			}
		}
		date = timestampRenewal.getRenewalDate();
		if (date != null) {
			try {
				renewalDate = Report.DATE_FORMAT.format(date);
			} catch (Exception e) {
				// nothing to do
			}
		}

		// Built last, from the timestamp state, after the renewal fields are set.
		timestamp = new Timestamp(state.getTimestampState());
	}

}
