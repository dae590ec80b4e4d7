package de.obvara.uls.http;

public class HttpException extends Exception {

	private int statusCode;

	/**
	 * Construct a HttpException with the given status code and description
	 * 
	 * @param statuscode
	 *            statuscode as an integer
	 * @param description
	 *            in case of exception a description string
	 */
	public HttpException(int statuscode, String description) {
		super(description);
		this.statusCode = statuscode;
	}

	@Override
	public String getMessage() {
		// Prefixes the status code, e.g. code 400 with "URI undefined" gives "400 URI undefined";
		// a null description gives "400 null".
		return String.valueOf(statusCode) + ' ' + super.getMessage();
	}

	/**
	 * set the status code
	 * 
	 * @param i
	 *            an int describing the status code
	 */
	public void setStatusCode(int i) {
		statusCode = i;
	}

	/**
	 * @return the status code
	 */
	public int getStatusCode() {
		return statusCode;
	}
}
