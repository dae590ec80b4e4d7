/*
 * Implements every SignLive operation as an immediate failure; SignLiveAPI.create returns it when
 * the real implementation cannot be built. Each method throws a SignLiveAPIException with code
 * ERR_NOTLOADED, the same fixed message and the stored construction failure as its cause, so
 * callers can reach the original error through the exception chain. No method returns normally.
 */
package de.obvara.stage.signlive.api.impl;

import de.obvara.stage.signlive.api.ISignLiveAPI;
import de.obvara.stage.signlive.api.SignLiveAPIException;
import de.obvara.tools.functor.IArgs;

public class SignLiveAPIDefunctImpl implements ISignLiveAPI {

	/**
	 * Throwable caught while building the real implementation; attached as the cause of every
	 * exception thrown here, and null if the constructor was given null.
	 */
	private final Throwable cause;

	public SignLiveAPIDefunctImpl(Throwable cause) {
		this.cause = cause;
	}

	@Override
	public Object attachSignature(IArgs args) throws SignLiveAPIException {
		// ERR_NOTLOADED (5) lets callers tell an unloaded API apart from the operation error codes
		// such as ERR_SIGNATURE (100) or ERR_VALIDATE (130).
		throw new SignLiveAPIException(SignLiveAPIException.ERR_NOTLOADED,
				"SignLiveAPI not loaded", cause); //$NON-NLS-1$
	}

	@Override
	public void connect(IArgs args) throws SignLiveAPIException {
		// Even connect fails, so a caller learns the API is unavailable at its first call rather
		// than partway through a later operation.
		throw new SignLiveAPIException(SignLiveAPIException.ERR_NOTLOADED,
				"SignLiveAPI not loaded", cause); //$NON-NLS-1$
	}

	@Override
	public Object createLicenseToken(IArgs args) throws SignLiveAPIException {
		throw new SignLiveAPIException(SignLiveAPIException.ERR_NOTLOADED,
				"SignLiveAPI not loaded", cause); //$NON-NLS-1$
	}

	@Override
	public Object decryptDocument(IArgs args) throws SignLiveAPIException {
		throw new SignLiveAPIException(SignLiveAPIException.ERR_NOTLOADED,
				"SignLiveAPI not loaded", cause); //$NON-NLS-1$
	}

	@Override
	public Object detachSignature(IArgs args) throws SignLiveAPIException {
		throw new SignLiveAPIException(SignLiveAPIException.ERR_NOTLOADED,
				"SignLiveAPI not loaded", cause); //$NON-NLS-1$
	}

	@Override
	public Object digestBytes(IArgs args) throws SignLiveAPIException {
		throw new SignLiveAPIException(SignLiveAPIException.ERR_NOTLOADED,
				"SignLiveAPI not loaded", cause); //$NON-NLS-1$
	}

	@Override
	public Object digestDocument(IArgs args) throws SignLiveAPIException {
		throw new SignLiveAPIException(SignLiveAPIException.ERR_NOTLOADED,
				"SignLiveAPI not loaded", cause); //$NON-NLS-1$
	}

	@Override
	public void disconnect() throws SignLiveAPIException {
		// disconnect throws as well, so cleanup code that calls it, for example in a finally
		// block, has to expect this exception too.
		throw new SignLiveAPIException(SignLiveAPIException.ERR_NOTLOADED,
				"SignLiveAPI not loaded", cause); //$NON-NLS-1$
	}

	@Override
	public Object encryptDocument(IArgs args) throws SignLiveAPIException {
		throw new SignLiveAPIException(SignLiveAPIException.ERR_NOTLOADED,
				"SignLiveAPI not loaded", cause); //$NON-NLS-1$
	}

	@Override
	public Object signBytes(IArgs args) throws SignLiveAPIException {
		throw new SignLiveAPIException(SignLiveAPIException.ERR_NOTLOADED,
				"SignLiveAPI not loaded", cause); //$NON-NLS-1$
	}

	@Override
	public Object signDocument(IArgs args) throws SignLiveAPIException {
		throw new SignLiveAPIException(SignLiveAPIException.ERR_NOTLOADED,
				"SignLiveAPI not loaded", cause); //$NON-NLS-1$
	}

	@Override
	public Object signDocuments(IArgs args) throws SignLiveAPIException {
		throw new SignLiveAPIException(SignLiveAPIException.ERR_NOTLOADED,
				"SignLiveAPI not loaded", cause); //$NON-NLS-1$
	}

	@Override
	public Object timestampDocument(IArgs args) throws SignLiveAPIException {
		throw new SignLiveAPIException(SignLiveAPIException.ERR_NOTLOADED,
				"SignLiveAPI not loaded", cause); //$NON-NLS-1$
	}

	@Override
	public Object validateBytes(IArgs args) throws SignLiveAPIException {
		throw new SignLiveAPIException(SignLiveAPIException.ERR_NOTLOADED,
				"SignLiveAPI not loaded", cause); //$NON-NLS-1$
	}

	@Override
	public Object validateCertificate(IArgs args) throws SignLiveAPIException {
		throw new SignLiveAPIException(SignLiveAPIException.ERR_NOTLOADED,
				"SignLiveAPI not loaded", cause); //$NON-NLS-1$
	}

	@Override
	public Object validateDocument(IArgs args) throws SignLiveAPIException {
		throw new SignLiveAPIException(SignLiveAPIException.ERR_NOTLOADED,
				"SignLiveAPI not loaded", cause); //$NON-NLS-1$
	}

}
