/*
 * A mutable holder that the updater fills in. Until it is set, a result reports failure with no
 * time and no message.
 */
package de.obvara.security.crl.common;

import de.obvara.security.crl.IUpdateResult;

import java.util.Date;

/**
 * The outcome of a CRL update, filled in by the updater.
 */
public class UpdateResult implements IUpdateResult {

	private String errorMessage;

	private boolean successful;

	private Date time;

	public UpdateResult() {
		super();
	}

	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public Date getTime() {
		return time;
	}

	@Override
	public boolean isSuccessful() {
		return successful;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	public void setTime(Date time) {
		this.time = time;
	}
}
