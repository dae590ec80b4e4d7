// Stand-in for the sign-me SDK (de.bdr.signme) API v2 data class RedirectURLs.
package de.bdr.signme.api.v2.gen;

/**
 * The URLs the web interaction redirects to on success, failure and cancel.
 */
public class RedirectURLs {

	private String redirectURLOnOk;

	private String redirectURLOnFail;

	private String redirectURLOnCancel;

	public String getRedirectURLOnOk() {
		return redirectURLOnOk;
	}

	public void setRedirectURLOnOk(String redirectURLOnOk) {
		this.redirectURLOnOk = redirectURLOnOk;
	}

	public String getRedirectURLOnFail() {
		return redirectURLOnFail;
	}

	public void setRedirectURLOnFail(String redirectURLOnFail) {
		this.redirectURLOnFail = redirectURLOnFail;
	}

	public String getRedirectURLOnCancel() {
		return redirectURLOnCancel;
	}

	public void setRedirectURLOnCancel(String redirectURLOnCancel) {
		this.redirectURLOnCancel = redirectURLOnCancel;
	}
}
