/*
 * Result of one OCSP request, whose validation target wraps the OCSP response, plus a result text,
 * a positive-statement flag and an archive cutoff date.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.security.validation.IValidationTarget;

import java.util.Date;

public class VSOCSPRequest extends VSRevocationRequest implements IVSOCSPRequest {

	private String result;
	private boolean positiveStatement;
	private Date archiveCutoff;
	
	public VSOCSPRequest() {
		super((IValidationTarget) null);
	}
	
	public VSOCSPRequest(int severity) {
		super(null, severity);
	}

	public VSOCSPRequest(IOCSPResponse response) {
		super(new DefaultValidationTarget(response));
	}

	public VSOCSPRequest(IOCSPResponse response, int severity) {
		super(new DefaultValidationTarget(response), severity);
	}

	@Override
	protected boolean basicIsRecoverable() {
		// The basic check passes only while no response is attached; a state that already holds a
		// response is not recoverable at this level.
		if (getResponse() == null) {
			return true;
		}
		return false;
	}

	@Override
	public Date getArchiveCutoff() {
		return archiveCutoff;
	}

	@Override
	public IOCSPResponse getResponse() {
		if (getValidationTarget() == null) {
			return null;
		}
		return (IOCSPResponse) getValidationTarget().getImpl();
	}

	@Override
	public String getResult() {
		return result;
	}

	@Override
	public String getUrl() {
		// Read from the label of the inherited origin rather than stored in this class.
		return getOrigin().getLabel();
	}

	@Override
	public boolean hasPositiveStatement() {
		return positiveStatement;
	}

	public void setArchiveCutoff(Date archiveCutoff) {
		this.archiveCutoff = archiveCutoff;
	}

	public void setPositiveStatement(boolean positiveStatement) {
		this.positiveStatement = positiveStatement;
	}

	public void setResponse(IOCSPResponse response) {
		// Replaces the whole validation target, so getResponse then reads the new response; a null
		// response is still wrapped.
		setValidationTarget(new DefaultValidationTarget(response));
	}

	public void setResult(String result) {
		this.result = result;
	}

}
