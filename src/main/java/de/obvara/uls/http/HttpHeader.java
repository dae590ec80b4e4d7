package de.obvara.uls.http;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class HttpHeader {

	/**
	 * SimpleDateFormat is not thread-safe, and this one instance is shared. Every use synchronizes
	 * on it. It formats in GMT with English names, so 0L gives "Thu, 01 Jan 1970 00:00:00 GMT".
	 */
	protected static final SimpleDateFormat format = new SimpleDateFormat(
			"EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US); //$NON-NLS-1$

	static {
		format.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
	}

	private String version;

	/**
	 * Keyed by the first spelling a name was added with. lcFields maps the lower-case name to the
	 * same list object, so values added through either map show in both.
	 */
	private Map fields = new HashMap();

	private Map lcFields = new HashMap();

	public HttpHeader() {
		super();
	}

	public String getFirstHeader(String fieldName) {
		List result = getHeaders(fieldName);
		// Null also for a name emptied by resetHeader.
		if (result == null || result.isEmpty()) {
			return null;
		}
		return (String) result.get(0);
	}

	public Set getHeaderNames() {
		return getFields()
				.keySet();
	}

	public List getHeaders(String fieldName) {
		// An exact-case match comes first, then a case-insensitive one. The live list is returned,
		// or null if the name was never added.
		Object result = getFields()
				.get(fieldName);
		if (result == null) {
			result = getLcFields()
					.get(fieldName.toLowerCase());
		}
		return (List) result;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		if (this.version == null) {
			// Used when no version was set.
			return "HTTP/1.0"; //$NON-NLS-1$
		}
		return this.version;
	}

	// header implementation
	/**
	 * add a new date field to the header
	 * 
	 * @param name
	 *            a String for the field name
	 * @param date
	 *            a long for the date
	 */
	public void addDateHeader(String name, long date) {
		String value;
		synchronized (format) {
			value = format.format(new Date(date));
		}
		addHeader(name, value);
	}

	/**
	 * add a new Field to the Header
	 * 
	 * @param name
	 *            the field name
	 * @param value
	 *            the field value
	 */
	public void addHeader(String name, String value) {
		String lcName = name.toLowerCase();
		List temp = (List) getLcFields()
				.get(lcName);
		if (temp == null) {
			temp = new ArrayList();
			// The first spelling wins. addHeader("Content-Type", a) followed by
			// addHeader("content-type", b) stores [a, b] under "Content-Type" only.
			getFields()
					.put(name, temp);
			getLcFields()
					.put(lcName, temp);
		}
		temp.add(value);
	}

	/**
	 * Add a new integer field to the Header
	 * 
	 * @param name
	 *            a String for the field name
	 * @param value
	 *            an int for the field value
	 */
	public void addIntHeader(String name, int value) {
		addHeader(name, String.valueOf(value));
	}

	/**
	 * will check whether a certain field is defined in header
	 * 
	 * @param name
	 *            the field name
	 * @return true if a field with exactly this name is defined
	 */
	public boolean contains(String name) {
		// Exact case only, unlike getHeaders. contains("content-type") is false when only
		// "Content-Type" was added.
		return fields.containsKey(name);
	}

	/**
	 * put data to an existing date field in header. Create field if none exist.
	 * 
	 * @param name
	 *            the field name
	 * @param date
	 *            a long for the date
	 */
	public void putDateHeader(String name, long date) {
		String value;
		synchronized (format) {
			value = format.format(new Date(date));
		}
		putHeader(name, value);
	}

	/**
	 * Put data into an existing Header Field. Create a new field if none
	 * exists.
	 * 
	 * @param name
	 *            a String for the field name
	 * @param value
	 *            a String for the field value
	 */
	public void putHeader(String name, String value) {
		String lcName = name.toLowerCase();
		List temp = (List) getLcFields()
				.get(lcName);
		if (temp == null) {
			temp = new ArrayList();
			getFields()
					.put(name, temp);
			getLcFields()
					.put(lcName, temp);
		}
		// Replaces all earlier values with this single one.
		temp.clear();
		temp.add(value);
	}

	/**
	 * This Method will write data to an existing integer field
	 * 
	 * @param name
	 *            a String for the field name
	 * @param value
	 *            an int for the field value
	 */
	public void putIntHeader(String name, int value) {
		putHeader(name, String.valueOf(value));
	}

	/**
	 * This Method will reset the header. it will clear all fields.
	 */
	public void reset() {
		// New maps are installed, so lists returned earlier by getHeaders no longer belong to this
		// header.
		setFields(new HashMap());
		setLcFields(new HashMap());
	}

	/**
	 * reset a certain header field
	 * 
	 * @param name
	 *            the field name
	 */
	public void resetHeader(String name) {
		String lcName = name.toLowerCase();
		// Installs a new empty list under this spelling and its lower-case form. After
		// addHeader("X-A", v), resetHeader("x-a") leaves "X-A" mapped to [v] in fields, while
		// lookups by "x-a" find [].
		List temp = new ArrayList();
		getFields()
				.put(name, temp);
		getLcFields()
				.put(lcName, temp);
	}

	/**
	 * send the Header to the given writer. The base implementation writes
	 * nothing.
	 * 
	 * @param writer
	 *            the PrintWriter to send the header to
	 */
	public void sendHeader(PrintWriter writer) {
	}

	@Override
	public String toString() {
		StringWriter sw = new StringWriter();
		// Delegates to sendHeader, so the base class yields "" and subclasses yield their wire
		// form.
		sendHeader(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * the Fields parameter holding the real fields. should not be used.
	 * 
	 * @param map
	 *            a Map holding the fields
	 */
	private void setFields(Map map) {
		fields = map;
	}

	/**
	 * you get a Map object holding the Fields. should not be used.
	 * 
	 * @return a Map of the fields
	 */
	private Map getFields() {
		return fields;
	}

	/**
	 * lCFields is the same as Fields but with lower case field names
	 * 
	 * @param map
	 *            a Map holding the fields
	 */
	private void setLcFields(Map map) {
		lcFields = map;
	}

	/**
	 * lCFields is the same as Fields but with lower case field names
	 * 
	 * @return a Map of the fields
	 */
	private Map getLcFields() {
		return lcFields;
	}

}
