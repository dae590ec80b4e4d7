/*
 * Keeps the Result whose major code did not match, so callers can inspect it.
 */
package de.obvara.ais;

import de.obvara.tools.string.StringTools;

import oasis.names.tc.dss._1_0.core.schema.Result;

/**
 * A failed operation reported by the Result element of the response.
 * 
 */
public class ResultException extends AisClientException {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts with the major code, then adds the minor code and any non-empty message text, each on
	 * a new tab-indented line. For example, major M with minor N gives "M\n\tN".
	 */
	private static String extractMessage(Result result) {
		String message = result.getResultMajor();
		if (result.getResultMinor() != null) {
			message += "\n\t" + result.getResultMinor();
		}
		if (result.getResultMessage() != null && !StringTools.isEmpty(result.getResultMessage().getValue())) {
			message += "\n\t" + result.getResultMessage().getValue();
		}
		return message;
	}

	/**
	 * The subject result.
	 * 
	 */
	private Result result;

	public ResultException(Result result) {
		super(extractMessage(result));
		this.result = result;
	}

	public Result getResult() {
		return result;
	}

}
