// Stand-in for the sign-me SDK (de.bdr.signme) API v2 data class ItemProcessingResult.
package de.bdr.signme.api.v2.gen;

/**
 * One item of a signature process: its state and its (signed) content.
 */
public class ItemProcessingResult {

	private SignatureState signatureState;

	private byte[] contentOrSignedContent;

	public SignatureState getSignatureState() {
		return signatureState;
	}

	public void setSignatureState(SignatureState signatureState) {
		this.signatureState = signatureState;
	}

	public byte[] getContentOrSignedContent() {
		return contentOrSignedContent;
	}

	public void setContentOrSignedContent(byte[] contentOrSignedContent) {
		this.contentOrSignedContent = contentOrSignedContent;
	}
}
