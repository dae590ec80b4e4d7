package de.obvara.security.smartcard.model.app;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;

/**
 * Helpers for card applications.
 */
public class CardApplicationTools {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The prompt asking for the PIN <code>pinInfo</code> of the card in its terminal (for the
	 * certificate, if given); <code>extended</code> for the PIN pad of the terminal.
	 */
	public static IMessage getAuthenticationPrompt(ICard card, IPinInfo pinInfo, IX509PublicKeyCertificate certificate,
			boolean extended) {
		// A missing card, terminal, PIN info or certificate becomes an empty string, so the
		// message always gets three arguments.
		String reader = card == null || card.getCardTerminal() == null ? "" : card.getCardTerminal().getName(); //$NON-NLS-1$
		String pin = pinInfo == null ? "" : pinInfo.getLabel(); //$NON-NLS-1$
		String subject = certificate == null ? "" : CertificateTools.getSubjectLabel(certificate); //$NON-NLS-1$
		// Gives four keys, promptGUI and promptSPE, each with or without Certificate appended; the
		// bundle must hold all of them.
		String key = "CardApplicationTools.prompt" + (extended ? "SPE" : "GUI") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ (certificate == null ? "" : "Certificate"); //$NON-NLS-1$ //$NON-NLS-2$
		return Msg.getMessage(key, new Object[] { reader, pin, subject });
	}

	private CardApplicationTools() {
	}
}
