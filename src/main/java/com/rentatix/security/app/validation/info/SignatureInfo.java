package com.rentatix.security.app.validation.info;

import com.rentatix.security.document.validation.ISignedDocument;
import com.rentatix.security.document.validation.IVSSignedDocument;

/**
 * The signature information of a document as shown in the stage (the context of the signature
 * report actions): the signed document and, once validated, its validation state.
 */
public class SignatureInfo {

	private final ISignedDocument signedDocument;

	/**
	 * Not final: it is null until validation, then set through setState or the second constructor.
	 */
	private IVSSignedDocument state;

	public SignatureInfo(ISignedDocument signedDocument) {
		this.signedDocument = signedDocument;
	}

	/**
	 * The signed document is taken from state, so state must not be null here.
	 */
	public SignatureInfo(IVSSignedDocument state) {
		this(state.getSignedDocument());
		this.state = state;
	}

	public ISignedDocument getSignedDocument() {
		return signedDocument;
	}

	/**
	 * The validation state, <code>null</code> until validated.
	 */
	public IVSSignedDocument getState() {
		return state;
	}

	/**
	 * Replaces any earlier state; passing null marks the document as not validated again.
	 */
	public void setState(IVSSignedDocument state) {
		this.state = state;
	}
}
