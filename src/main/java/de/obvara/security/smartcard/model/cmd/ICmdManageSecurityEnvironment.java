package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * MANAGE SECURITY ENVIRONMENT (INS 22).
 */
public interface ICmdManageSecurityEnvironment extends ICommand {

	/**
	 * p1 and p2 are sent as given, for settings the other builders do not cover.
	 */
	public RequestAPDU createRaw(int p1, int p2, byte[] data);

	/**
	 * RESTORE of the stored environment <code>seNumber</code>.
	 */
	public RequestAPDU createRestore(int seNumber);

	/**
	 * SET of an algorithm reference in the template <code>component</code> (B6, A4, B8).
	 */
	public RequestAPDU createSetComponentAlgoRef(int component, int algoRef);

	/**
	 * component is the template tag, as for createSetComponentAlgoRef (B6, A4, B8).
	 */
	public RequestAPDU createSetComponentKeyRef(int component, int keyRef);

	public RequestAPDU createSetComponentKeyRefAlgo(int component, int keyRef, byte[] algorithmId);

	public RequestAPDU createSetComponentKeyRefAlgoRef(int component, int keyRef, int algoRef);
}
