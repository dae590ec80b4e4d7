/*
 * Builds the report model for one signature entry from its validation state and state-node tree.
 * basicCollectMessages walks the node tree with a filtered visitor and gathers messages within a
 * fixed severity band. collectAdditionalStateTexts lists the state and primary message of the
 * entry's sub-nodes in a fixed order. initialize fills the display fields: signer certificate,
 * trust base, attribute certificates, timestamps, reason, location, creation date and digests.
 * Placeholder texts are set first and replaced only where the state holds data. The inherited
 * state and stateNode fields are used here as the entry state and its node.
 */
package de.obvara.stage.report.model;

import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.MessageCollector;
import com.rentatix.security.app.validation.details.common.CertificateStateNode;
import com.rentatix.security.app.validation.details.common.DigestStateNode;
import com.rentatix.security.app.validation.details.common.SignatureEntryStateNode;
import com.rentatix.security.app.validation.details.common.SignatureStateNode;
import com.rentatix.security.app.validation.details.common.TimestampStateNode;

import de.obvara.security.certificate.ITrustBase;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Signature extends CommonStateReportElement<IVSSignatureEntry> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Stays null when the entry has no certificate state, and signerName then stays empty.
	 */
	public SignerCertificate signer;
	
	public AttributeCertificate[] attrCerts;
	
	public TimestampToken[] timestamps;
	
	public String reason;
	
	public String location;
	
	public String trustBase;
	
	public String signerName;
	
	public String date;
	
	/**
	 * Maps digest algorithm name to hex digest. Entries with the same key overwrite each other, so
	 * two digests with no algorithm name collapse into one "n/a" entry.
	 */
	public Map<String, String> hash;
	
	public SignatureFile signatureFile;
	
	public Signature(IVSSignatureEntry state) throws Exception {
		super(state);
	}
	
	/**
	 * The collector subclass overrides only the choice of which children to visit; the actual
	 * collecting is left to MessageCollector.
	 */
	@Override
	protected List<IValidationMessage> basicCollectMessages(IStateNode stateNode){
		MessageCollector collector = new MessageCollector(){

			@Override
			protected boolean basicVisitChildAccept(IStateNode stateNode, IStateNode child){
				// A certificate child that has its own path state is not visited when its parent
				// is an OCSP, CRL or signature node. Certificates without a path state fall
				// through to the checks below.
				if (child instanceof CertificateStateNode){
					if (((IVSCertificate)child.getState()).getCertificatePathState() != null){
						if (stateNode.getState() instanceof IVSOCSP){
							return false;
						} else if (stateNode.getState() instanceof IVSCRL){
							return false;
						} else if (stateNode.getState() instanceof IVSSignature){
							return false;
						}
					}
				}
				// This check comes after the certificate filter, so an OCSP parent still drops
				// certificates that have a path state but accepts every other child, whatever the
				// default rule would say.
				if (stateNode.getState() instanceof IVSOCSP){
					return true;
				}
				
				if (stateNode.getState() instanceof IVSOCSPRequest){
					return true;
				}
				
				return super.basicVisitChildAccept(stateNode, child);
			}
			
		};
		// State and message severities are both limited to the range 0 through 1, so only messages
		// at those levels are returned.
		collector.setMinStateSeverity(0);
		collector.setMaxStateSeverity(1);
		collector.setMinMessageSeverity(0);
		collector.setMaxMessageSeverity(1);
		
		stateNode.accept(collector);
		return collector.getMessages();
	}
	
	@Override
	protected StateText[] collectAdditionalStateTexts() {
		// The cast assumes this element's node is always a signature entry node.
		SignatureEntryStateNode signatureEntryStateNode = (SignatureEntryStateNode) stateNode;
		List<StateText> texts = new ArrayList<StateText>();
		// This local variable hides the inherited stateNode field, so from here on the name refers
		// to the signature node, not the entry node.
		SignatureStateNode stateNode = signatureEntryStateNode
				.getSignatureStateNode();
		// Texts are added in a fixed order: digests, signature value, signer certificate,
		// attribute certificates, timestamps, qualification. Absent nodes or lists are skipped.
		if (stateNode != null) {
			if (stateNode.getDigestStateNodes() != null) {
				for (Iterator<DigestStateNode> iterator = ((List<DigestStateNode>) (List) stateNode
						.getDigestStateNodes()).iterator(); iterator.hasNext();) {
					DigestStateNode digestStateNode = iterator.next();
					StateText text = StateText.create(digestStateNode);
					texts.add(text);
				}
			}
			if (stateNode.getSignatureStateNode() != null) {
				StateText text = StateText
						.create(stateNode
								.getSignatureStateNode());
				texts.add(text);
			}
		}
		if (signatureEntryStateNode.getCertificateStateNode() != null) {
			StateText text = StateText.create(signatureEntryStateNode
					.getCertificateStateNode());
			texts.add(text);
		}
		List<CertificateStateNode> attributeCertificateStateNodes = signatureEntryStateNode
				.getAttributeCertificateStateNodes();
		if (attributeCertificateStateNodes != null) {
			for (Iterator<CertificateStateNode> iterator = attributeCertificateStateNodes
					.iterator(); iterator.hasNext();) {
				CertificateStateNode attributeCertificateStateNode = iterator
						.next();
				StateText text = StateText.create(attributeCertificateStateNode);
				texts.add(text);
			}
		}
		List<TimestampStateNode> timestampStateNodes = signatureEntryStateNode
				.getTimestampStateNodes();
		if (timestampStateNodes != null) {
			for (Iterator<TimestampStateNode> iterator = timestampStateNodes
					.iterator(); iterator.hasNext();) {
				TimestampStateNode timestampStateNode = iterator.next();
				StateText text = StateText.create(timestampStateNode);
				texts.add(text);
			}
		}
		if (signatureEntryStateNode.getQualificationStateNode() != null) {
			StateText text = StateText.create(signatureEntryStateNode
					.getQualificationStateNode());
			texts.add(text);
		}
		return  texts.toArray(new StateText[texts
				.size()]);
	}
	
	@Override
	protected void initialize() throws Exception {
		// Defaults are set first so that any data missing from the state shows as a placeholder
		// instead of null.
		super.initialize();
		
		attrCerts = new AttributeCertificate[0];
		timestamps = new TimestampToken[0];
		reason = Msg.getString("report.NoReason");
		location = Msg.getString("report.NoLocation");
		trustBase = "-";
		signerName = "";
		date = "n/a";
		hash = new HashMap<String, String>();
		
		if (state.getCertificateState() != null){
			IVSCertificate certificateState = state.getCertificateState();
			signer = new SignerCertificate(certificateState);
			ITrustBase tb = certificateState.getTrustBase();
			if (tb != null){
				// The trust base stays "-" when the certificate has no trust base.
				trustBase = ReportTools.format(tb.getLabel());
			}
		}
		
		// This local list hides the field of the same name; the array built from it is written
		// back through this.attrCerts.
		List<AttributeCertificate> attrCerts = new ArrayList<AttributeCertificate>();
		if (state.getAttributeCertificateStates() != null){
			for (Iterator<IVSCertificate> iterator = ((List<IVSCertificate>) (List) state.getAttributeCertificateStates()).iterator(); iterator
					.hasNext();) {
				IVSCertificate certState = iterator.next();
				attrCerts.add(new AttributeCertificate(certState));
			}
		}
		this.attrCerts = attrCerts.toArray(new AttributeCertificate[attrCerts.size()]);
		
		List<TimestampToken> timestamps = new ArrayList<TimestampToken>();
		if (state.getTimestampStates() != null){
			for (Iterator<IVSTimestamp> iterator = ((List<IVSTimestamp>) (List) state.getTimestampStates()).iterator(); iterator
					.hasNext();) {
				IVSTimestamp tsState = iterator.next();
				timestamps.add(new TimestampToken(tsState));
			}
		}
		this.timestamps = timestamps.toArray(new TimestampToken[timestamps.size()]);
		
		// Reason and location replace the placeholder texts only when the underlying signature
		// entry supplies a non-null value.
		ISignatureEntry entry = (ISignatureEntry)state.getValidationTarget().getImpl();
		if (entry.getReason() != null){
			reason = entry.getReason();
		}
		if (entry.getLocation() != null){
			location = entry.getLocation();
		}
		if (state.getCreationDate() != null){
			date = Report.DATE_FORMAT.format(state.getCreationDate());
		}
		// The source suffix is appended even to the "n/a" placeholder. With no creation date and a
		// timestamp source, date reads "n/a (" followed by the source label, a colon, the
		// timestamp label and ")".
		if ("timestamp" == state.getCreationDateSource()){
			date += " ("+Msg.getString("report.LabelSource") +": "+Msg.getString("report.Timestamp")+")";
		}
		IVSDigest[] digests = state.getSignatureState().getDigestStates();
		if (digests != null){
			// Null array slots are skipped. A digest missing its name or its bytes is still
			// stored, using "n/a" for the missing part.
			for(int i=0;i<digests.length;i++){
				IVSDigest digestState = digests[i];
				if (digestState != null){
					String algorithm = "n/a";
					String hashStr = "n/a";
					String algorithmName = digestState.getAlgorithmName();
					if (algorithmName != null){
						algorithm  = algorithmName;
					}
					byte[] bDigest = digestState.getReferenceDigest();
					if (bDigest != null){
						hashStr = HexTools.bytesToHexString(bDigest);
					}
					hash.put(algorithm, hashStr);

				}
			}
		}
		// Runs last so that signerName takes the common name from the signer built above.
		if (signer != null){
			signerName = signer.ownerName;
		}
	}
	
}
