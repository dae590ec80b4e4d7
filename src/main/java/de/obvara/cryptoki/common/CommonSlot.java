package de.obvara.cryptoki.common;

import de.obvara.cryptoki.api.CryptokiException;
import de.obvara.cryptoki.api.ISession;
import de.obvara.cryptoki.api.ISlot;

import java.util.ArrayList;
import java.util.List;

/**
 * A slot of a {@link CommonCryptoki}: its sessions, the user logged in (shared by all its
 * sessions, -1 for none) with the PIN, and the changed flag for C_WaitForSlotEvent.
 */
public class CommonSlot extends IdBasedObject implements ISlot {

	private final CommonCryptoki cryptoki;

	private final List<CommonSession> sessions = new ArrayList<>();

	private int sessionUserType = -1;

	private char[] login;

	private boolean changed;

	public CommonSlot(CommonCryptoki cryptoki) {
		super(CommonSlot.class);
		this.cryptoki = cryptoki;
	}

	protected synchronized void addSession(CommonSession session) {
		sessions.add(session);
	}

	@Override
	public void closeAllSessions() throws CryptokiException {
		CryptokiException error = null;
		// Iterates a snapshot, so the slot lock is not held while each session closes. Every
		// session gets a close attempt; only the last exception is rethrown and earlier ones are
		// dropped.
		for (CommonSession session : getSessions()) {
			try {
				session.close();
			} catch (CryptokiException e) {
				error = e;
			}
		}
		if (error != null) {
			throw error;
		}
	}

	public CommonCryptoki getCryptoki() {
		return cryptoki;
	}

	@Override
	public synchronized char[] getLogin() {
		return login;
	}

	/**
	 * The user type logged in (ISession.CKU_*), -1 if none.
	 */
	public synchronized int getSessionUserType() {
		return sessionUserType;
	}

	public synchronized List<CommonSession> getSessions() {
		// Returns a copy, so a caller iterates outside the slot lock and is not affected when
		// sessions are added or removed meanwhile.
		return new ArrayList<>(sessions);
	}

	@Override
	public synchronized boolean isChanged() {
		return changed;
	}

	/**
	 * Forget the closed <code>session</code> (its handle becomes invalid); the login ends with the
	 * last session (PKCS#11).
	 */
	protected synchronized void removeSession(ISession session) {
		sessions.remove(session);
		if (session instanceof IdBasedObject) {
			((IdBasedObject) session).release();
		}
		// Runs even when the session was not in the list, as long as the list is now empty.
		if (sessions.isEmpty()) {
			sessionUserType = -1;
			login = null;
		}
	}

	@Override
	public synchronized void setChanged(boolean changed) {
		this.changed = changed;
	}

	public synchronized void setLogin(char[] login) {
		this.login = login;
	}

	public synchronized void setSessionUserType(int sessionUserType) {
		this.sessionUserType = sessionUserType;
	}

}
