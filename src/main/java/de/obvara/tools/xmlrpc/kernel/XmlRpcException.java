package de.obvara.tools.xmlrpc.kernel;

/**
 * An XML-RPC fault: a fault code and a fault string.
 */
public class XmlRpcException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The XML-RPC fault code; the callers here use 0 for errors that have no server-given code.
	 */
	private final int code;

	public XmlRpcException(int code, String message) {
		super(message);
		this.code = code;
	}

	public XmlRpcException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
