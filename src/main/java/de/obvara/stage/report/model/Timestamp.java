package de.obvara.stage.report.model;

import com.rentatix.security.app.validation.details.IStateNode;

import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Report element for a timestamp. It builds a timestamp token and a map of the timestamp's digest.
 * Its additional state texts are taken from the direct children of its node.
 */
public class Timestamp extends CommonStateReportElement<IVSTimestamp> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public TimestampToken token;
	
	public Map<String, String> hash;
	
	public SignatureFile timestampFile;
	

	public Timestamp(IVSTimestamp state) throws Exception {
		super(state);
	}

	/**
	 * Produces one text per direct child, in the order the children are returned, with no
	 * filtering and no deeper levels.
	 */
	@Override
	protected StateText[] collectAdditionalStateTexts() {
		List<StateText> result  = new ArrayList<StateText>();
		for (Iterator<IStateNode> iterator = ((List<IStateNode>) (List) stateNode.getChildren()).iterator(); iterator.hasNext();) {
			IStateNode child = iterator.next();
			StateText text = StateText.create(child);
			result .add(text);
		}
		return  result.toArray(new StateText[result
				.size()]);
	}

	@Override
	protected void initialize() throws Exception {
		super.initialize();
		token = new TimestampToken(state);
		hash = new HashMap<String, String>();
		
		// The map gets at most one entry, and none if the timestamp has no digest state.
		IVSDigest digestState =  state.getDigestState();
		if (digestState != null){
			String algorithm = "n/a";
			String hashStr = "n/a";
			String algorithmName = digestState.getAlgorithmName();
			if (algorithmName != null){
				algorithm  = algorithmName;
			}
			byte[] bDigest = digestState.getReferenceDigest();
			if (bDigest != null){
				// Unlike the signature digest, the hex string is passed through
				// StringTools.breakForced with width 40 and an HTML "<br/>" separator for display.
				hashStr = StringTools.breakForced(HexTools.bytesToHexString(bDigest),40,"<br/>");
			}
			hash.put(algorithm, hashStr);

		}
	}
	
	

	
}
