/*
 * Carries a numeric error code returned by the native client library, or a plain message or cause
 * for other failures. A code of 0 means there is no native code, so both message methods fall back
 * to the standard Exception text. For a nonzero code, getLocalizedMessage picks a localized
 * message for a set of known codes. Otherwise it names the matching constant of _ClientAPIC found
 * by reflection, or gives the code in hex. getMessage returns that constant name or the hex text
 * directly, without localization.
 */
package de.obvara.security.device.multisign.nativec;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.lang.reflect.Field;

public class ClientAPIException extends Exception {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 for every constructor except the int one.
	 */
	private int errorCode = 0;

	public ClientAPIException(int errorCode) {
		super();
		this.errorCode = errorCode;
	}

	public ClientAPIException(String message) {
		super(message);
	}

	public ClientAPIException(String message, Throwable cause) {
		super(message, cause);
	}

	public ClientAPIException(Throwable cause) {
		super(cause);
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Scans the static fields of _ClientAPIC and returns the name of the first one whose int value
	 * equals errorCode. A field that cannot be read is skipped after its stack trace is printed,
	 * and no match yields an empty string.
	 */
	private String getFieldName() {
		Field[] fields = _ClientAPIC.class.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			String name = ""; //$NON-NLS-1$
			try {
				if (f.getInt(null) != errorCode) {
					continue;
				}
				name = f.getName();
				return name;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return ""; //$NON-NLS-1$
	}

	@Override
	public String getLocalizedMessage() {
		if (errorCode == 0) {
			return super.getLocalizedMessage();
		}
		switch (errorCode) {
		case 2:
			return Msg.getString("ClientAPIException.ErrorNetwork"); //$NON-NLS-1$
		case 7:
			return Msg.getString("ClientAPIException.ErrorInternalError"); //$NON-NLS-1$
		case 1:
			return Msg.getString("ClientAPIException.ErrorServiceNotAvailable"); //$NON-NLS-1$
		case 4:
			return Msg.getString("ClientAPIException.ErrorInvalidLogin"); //$NON-NLS-1$
		case 268435462:
			return Msg.getString("ClientAPIException.CURLE_COULDNT_RESOLVE_HOST"); //$NON-NLS-1$
		case 268435484:
			return Msg.getString("ClientAPIException.CURLE_OPERATION_TIMEDOUT"); //$NON-NLS-1$
		case 268435463:
			return Msg.getString("ClientAPIException.CURLE_COULDNT_CONNECT"); //$NON-NLS-1$
		case 268435491:
			return Msg.getString("ClientAPIException.CURLE_SSL_CONNECT_ERROR"); //$NON-NLS-1$
		case 268435511:
		case 268435512:
			return Msg.getString("ClientAPIException.CURLE_SEND_RECV_ERROR"); //$NON-NLS-1$
		case 268435516:
			return Msg.getString("ClientAPIException.CURLE_SSL_CACERT"); //$NON-NLS-1$
		case 268435533:
			return Msg.getString("ClientAPIException.CURLE_SSL_CACERT_BADFILE"); //$NON-NLS-1$
		default:
			// Example: a code of 300 with no matching constant becomes the hex text "12c" inside
			// the unknown-code message.
			String f = getFieldName();
			if (StringTools.isEmpty(f)) {
				return Msg.getString("ClientAPIException.ErrorUnknownCode", Integer.toHexString(errorCode)); //$NON-NLS-1$
			}
			return Msg.getString("ClientAPIException.ErrorCodeName", f); //$NON-NLS-1$
		}
	}

	@Override
	public String getMessage() {
		if (errorCode == 0) {
			return super.getMessage();
		}
		String f = getFieldName();
		if (StringTools.isEmpty(f)) {
			return Integer.toHexString(errorCode);
		}
		return f;
	}
}
