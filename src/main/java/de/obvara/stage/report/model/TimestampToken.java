/*
 * Extracts display data from a timestamp validation state. It reads the generation time and serial
 * number from the timestamp info, and builds a signer certificate for each container entry that
 * has a certificate state. Every field starts empty, so a timestamp without info, or a container
 * without signers, still yields a usable object with empty strings and empty arrays.
 */
package de.obvara.stage.report.model;

import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TimestampToken {
	
	public IVSTimestamp state;
	
	public String date;
	
	public SignerCertificate[] signers;
	
	public String[] signerNames;
	
	public String serial;

	public TimestampToken(IVSTimestamp state) throws Exception {
		super();
		this.state = state;
		date = "";
		signers = new SignerCertificate[0];
		signerNames = new String[0];
		serial = "";
		
		// Date and serial stay empty strings when there is no timestamp or no timestamp info; the
		// serial also stays empty when it is null.
		ITimestamp tstamp = state.getTimestamp();
		if (tstamp != null){
			ITimestampInfo info = tstamp.getTimestampInfo();
			if (info != null){
				date = Report.DATE_FORMAT.format(info.getGenTime());
				if (info.getSerialNumber() != null) {
					// The serial's decimal text is passed through breakForced with width 60 and
					// "<br/>" separators.
					serial = StringTools.breakForced(info.getSerialNumber().toString(),60,"<br/>");
				}
			}
		}
		
		List<SignerCertificate> signers = new ArrayList<SignerCertificate>();
		List<String> signerNames = new ArrayList<String>();
		IVSSignatureContainer container = state.getSignatureState();
		if (container != null){
			for (Iterator<IVSSignatureContainerEntry> iterator = ((List<IVSSignatureContainerEntry>) (List) container.getEntryStates()).iterator(); iterator
					.hasNext();) {
				IVSSignatureContainerEntry entry = iterator.next();
				// Each container entry is cast to a signature entry, and entries without a
				// certificate state are skipped.
				IVSCertificate certState = ((IVSSignatureEntry)entry).getCertificateState();
				if (certState != null){
					SignerCertificate signer = new SignerCertificate(certState);
					signers.add(signer);
					// Each name is the signer's full subject principal, not the common name used
					// for a signature's signerName, so signers and signerNames stay the same
					// length and in the same order.
					signerNames.add(signer.owner);
				}
			}
		}
		
		this.signers = signers.toArray(new SignerCertificate[signers.size()]);
		this.signerNames = signerNames.toArray(new String[signerNames.size()]);
	}
	
}
