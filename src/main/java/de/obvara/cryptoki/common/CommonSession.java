package de.obvara.cryptoki.common;

import de.obvara.cryptoki.api.CryptokiException;
import de.obvara.cryptoki.api.ICallback;
import de.obvara.cryptoki.api.ICryptoki;
import de.obvara.cryptoki.api.IOperation;
import de.obvara.cryptoki.api.ISession;
import de.obvara.cryptoki.api.ISlot;

/**
 * A generic base implementation for {@link ISession} instances.
 */
public class CommonSession extends IdBasedObject implements ISession {

	private CommonSlot slot;

	private int error;

	private final CommonCryptoki cryptoki;

	private int flags;

	private Object application;

	private ICallback notify;

	private IOperation operation = null;

	protected CommonSession(CommonCryptoki cryptoki) {
		super(CommonSession.class);
		this.cryptoki = cryptoki;
	}

	/**
	 * 
	 * @return The {@link CommonCryptoki} this session operates on.
	 */
	protected CommonCryptoki basicGetCryptoki() {
		return cryptoki;
	}

	/**
	 * 
	 * @return The {@link CommonSlot} this session operates on.
	 */
	protected CommonSlot basicGetSlot() {
		return slot;
	}

	/**
	 * Begin a new operation in this session.
	 * 
	 * @param o
	 *            The {@link IOperation} to be set for exclusive use in this
	 *            session
	 * 
	 * @throws CryptokiException
	 *             If no operation is given
	 */
	protected void beginOperation(IOperation o) throws CryptokiException {
		if (o == null) {
			throw new CryptokiException(ICryptoki.CKR_FUNCTION_NOT_SUPPORTED);
		}
		operation = o;
	}

	/*
	 * @see ISession#close()
	 */
	@Override
	public void close() throws CryptokiException {
		// The session is unregistered before its operation ends, so a failing end still leaves it
		// removed from both lists.
		slot.removeSession(this);
		basicGetCryptoki().removeSession(this);
		if (operation != null) {
			operation.end();
		}
	}

	/**
	 * End the given operation if it is the current one.
	 * 
	 * @throws CryptokiException
	 */
	protected void endOperation(IOperation o) throws CryptokiException {
		// The identity check keeps a stale operation from clearing a newer one that has already
		// replaced it.
		if (operation == o) {
			operation = null;
		}
	}

	/**
	 * @return The application value passed when opening the session.
	 */
	public Object getApplication() {
		return application;
	}

	/*
	 * @see ISession#getCryptoki()
	 */
	@Override
	public ICryptoki getCryptoki() {
		return cryptoki;
	}

	/*
	 * @see ISession#getError()
	 */
	@Override
	public int getError() {
		return error;
	}

	/*
	 * @see ISession#getFlags()
	 */
	@Override
	public int getFlags() {
		return flags;
	}

	/**
	 * @return The notification callback.
	 */
	public ICallback getNotify() {
		return notify;
	}

	/*
	 * @see ISession#getOperation()
	 */
	@Override
	public IOperation getOperation() {
		return operation;
	}

	/*
	 * @see ISession#getSlot()
	 */
	@Override
	public ISlot getSlot() {
		return slot;
	}

	/*
	 * @see ISession#getState()
	 */
	@Override
	public int getState() {
		// Login state lives on the slot, so every session on the same slot reports the same user
		// type.
		int currentUserType = basicGetSlot().getSessionUserType();
		if (isReadOnly()) {
			if (currentUserType == ISession.CKU_USER) {
				return ISession.CKS_RO_USER_FUNCTIONS;
			}
			if (currentUserType == ISession.CKU_SO) {
				// A security officer on a read-only session is reported as public, because PKCS#11
				// has no read-only SO state.
				return ISession.CKS_RO_PUBLIC_SESSION;
			} // else isLoggedOff
			return ISession.CKS_RO_PUBLIC_SESSION;
		}
		if (currentUserType == ISession.CKU_USER) {
			return ISession.CKS_RW_USER_FUNCTIONS;
		}
		if (currentUserType == ISession.CKU_SO) {
			return ISession.CKS_RW_SO_FUNCTIONS;
		} // else isLoggedOff
		return ISession.CKS_RW_PUBLIC_SESSION;
	}

	/**
	 * 
	 * @return <code>true</code> if there is currently no session user
	 */
	public boolean isLoggedOff() {
		// -1 marks "no user logged in"
		return basicGetSlot().getSessionUserType() == -1;
	}

	/**
	 * 
	 * @return <code>true</code> if there is currently a session user owning
	 *         SO/administrator rights.
	 */
	public boolean isLoggedOnSO() {
		return basicGetSlot().getSessionUserType() == ISession.CKU_SO;
	}

	/**
	 * 
	 * @return <code>true</code> if there is currently a session user present.
	 */
	public boolean isLoggedOnUser() {
		return basicGetSlot().getSessionUserType() == ISession.CKU_USER;
	}

	/**
	 * @return <code>true</code> if the session was opened without read/write
	 *         access.
	 */
	public boolean isReadOnly() {
		return (flags & ISession.CKF_RW_SESSION) == 0;
	}

	/**
	 * @return <code>true</code> if the session was opened with read/write
	 *         access.
	 */
	public boolean isReadWrite() {
		return (flags & ISession.CKF_RW_SESSION) != 0;
	}

	/**
	 * Log in the security officer at the slot.
	 */
	public void loginSO(char[] pPin) throws CryptokiException {
		// This sets the login for the whole slot, which affects all of its sessions. The PIN array
		// is stored as given.
		basicGetSlot().setSessionUserType(ISession.CKU_SO);
		basicGetSlot().setLogin(pPin);
	}

	/**
	 * Log in the normal user at the slot.
	 */
	public void loginUser(char[] pPin) throws CryptokiException {
		basicGetSlot().setSessionUserType(ISession.CKU_USER);
		basicGetSlot().setLogin(pPin);
	}

	/**
	 * Log out the current user at the slot.
	 */
	public void logout() throws CryptokiException {
		// -1 marks "no user logged in"
		basicGetSlot().setSessionUserType(-1);
		basicGetSlot().setLogin(null);
	}

	/**
	 * @param application
	 *            The application to set.
	 */
	public void setApplication(Object application) {
		this.application = application;
	}

	/**
	 * @param error
	 *            The error to set.
	 */
	public void setError(int error) {
		this.error = error;
	}

	/**
	 * @param flags
	 *            The flags to set.
	 */
	public void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * @param notify
	 *            The notify to set.
	 */
	public void setNotify(ICallback notify) {
		this.notify = notify;
	}

	/**
	 * @param slot
	 *            The slot to set.
	 */
	protected void setSlot(CommonSlot slot) {
		this.slot = slot;
		// A session must get its slot before close is called, because close dereferences slot.
		slot.addSession(this);
	}

}
