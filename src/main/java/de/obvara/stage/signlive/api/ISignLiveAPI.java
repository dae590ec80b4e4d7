/*
 * Declares the SignLive operations: signing, digesting, timestamping, validation, encryption,
 * decryption and creating license tokens, plus connect and disconnect. Every operation except
 * disconnect takes its inputs as an IArgs, and every operation reports failure as a
 * SignLiveAPIException. All operations except connect and disconnect return an untyped Object, so
 * callers must know the shape of each result.
 */
package de.obvara.stage.signlive.api;

import com.rentatix.api.common.IAPI;

import de.obvara.tools.functor.IArgs;

public interface ISignLiveAPI extends IAPI {

	public Object attachSignature(IArgs args) throws SignLiveAPIException;

	public void connect(IArgs args) throws SignLiveAPIException;

	public Object createLicenseToken(IArgs args) throws SignLiveAPIException;

	public Object decryptDocument(IArgs args) throws SignLiveAPIException;

	public Object detachSignature(IArgs args) throws SignLiveAPIException;

	public Object digestBytes(IArgs args) throws SignLiveAPIException;

	/**
	 * Marked deprecated, yet implementations must still provide it; digestBytes is the other
	 * digest operation offered.
	 */
	@Deprecated
	public Object digestDocument(IArgs args) throws SignLiveAPIException;

	public void disconnect() throws SignLiveAPIException;

	public Object encryptDocument(IArgs args) throws SignLiveAPIException;

	public Object signBytes(IArgs args) throws SignLiveAPIException;

	public Object signDocument(IArgs args) throws SignLiveAPIException;

	public Object signDocuments(IArgs args) throws SignLiveAPIException;

	public Object timestampDocument(IArgs args) throws SignLiveAPIException;

	public Object validateBytes(IArgs args) throws SignLiveAPIException;

	public Object validateCertificate(IArgs args) throws SignLiveAPIException;

	public Object validateDocument(IArgs args) throws SignLiveAPIException;

}
