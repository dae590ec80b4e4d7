/*
 * Holds a trust base type key and a growing list of trusted application names. The display label
 * is looked up in the package message bundle under "TrustBase.Type_" followed by the type.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.certificate.ITrustBase;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple implementation of an {@link ITrustBase}.
 * 
 * 
 */
public class TrustBase implements ITrustBase {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final String type;

	private List<String> trustedApplications;

	public TrustBase(String type) {
		super();
		this.trustedApplications = new ArrayList<String>();
		this.type = type;
	}

	public void addTrustedApplciation(String application) {
		// Names are stored as given and in order of addition; duplicates and null are not
		// filtered.
		trustedApplications.add(application);
	}

	public String getLabel() {
		return Msg.getString("TrustBase.Type_" + type);
	}

	public String[] getTrustedApplications() {
		// Returns a fresh array, so callers cannot change the internal list through it.
		return trustedApplications.toArray(new String[trustedApplications
				.size()]);
	}

	public String getType() {
		return type;
	}
}
