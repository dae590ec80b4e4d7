/*
 * Exception carrying an integer error code along with the message and cause of the common API
 * exception. The constants name the codes this API uses, and the first constructor rewraps a
 * generic APIException with its code, message and cause.
 */
package de.obvara.stage.signlive.api;

import com.rentatix.api.common.APIException;

public class SignLiveAPIException extends APIException {

	public static final int ERR_NOTLOADED = 5;

	public static final int ERR_SIGNATURE = 100;

	public static final int ERR_DIGEST = 110;

	public static final int ERR_TIMESTAMP = 120;

	public static final int ERR_VALIDATE = 130;

	public SignLiveAPIException(APIException exception) {
		this(exception.getCode(), exception.getMessage(), exception.getCause());
	}

	public SignLiveAPIException(int code) {
		super(code);
	}

	public SignLiveAPIException(int code, String message) {
		super(code, message);
	}

	public SignLiveAPIException(int code, String message, Throwable cause) {
		super(code, message, cause);
	}

	public SignLiveAPIException(int code, Throwable cause) {
		super(code, cause);
	}

}
