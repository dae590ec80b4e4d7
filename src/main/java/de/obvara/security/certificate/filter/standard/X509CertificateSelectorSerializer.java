/*
 * Converts certificate selectors to and from a compact text form, and turns that same text into a
 * script condition. A single selector is written as key:value; pairs, and key=value is also read.
 * A list wraps each selector in square brackets. Reading goes from deserializeList to deserialize
 * for each entry, then to map for each pair on an X509CertificateSelector. The script path mirrors
 * this with toJavaScript, toJavaScriptTerm(values) and toJavaScriptTerm(key, value). Both paths
 * use the same two regular expressions, so a value cannot hold ';' and a bracketed entry cannot
 * hold ']'.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.filter.CertificateUsageFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

public class X509CertificateSelectorSerializer {

	/**
	 * The regular expression pattern for matching one property
	 */
	private static final String KEY_VALUE_PATTERN = "\\s*(\\w*)\\s*[:=]([^;]*);?"; //$NON-NLS-1$

	/**
	 * The regular expression pattern for matching one entry of a list
	 */
	private static final String LIST_PATTERN = "\\s*\\[([^\\]]*)\\]"; //$NON-NLS-1$

	/**
	 * The serial number of a certificate
	 */
	public static final String SERIALNUMBER = "serialnumber"; //$NON-NLS-1$

	/**
	 * The subject of a certificate
	 */
	public static final String SUBJECT = "subject"; //$NON-NLS-1$

	/**
	 * The encoded certificate
	 */
	public static final String CERTIFICATE = "certificate"; //$NON-NLS-1$

	/**
	 * The issuer of a certificate
	 */
	public static final String ISSUER = "issuer"; //$NON-NLS-1$

	/**
	 * The alias of a certificate
	 */
	public static final String ALIAS = "alias"; //$NON-NLS-1$

	/**
	 * The usage of a certificate
	 */
	public static final String USAGE = "usage"; //$NON-NLS-1$

	/**
	 * The separator character
	 */
	public static final String SEPARATOR = ":"; //$NON-NLS-1$

	/**
	 * The delimiter character
	 */
	public static final String DELIMITER = ";"; //$NON-NLS-1$

	/**
	 * Opens a list entry, and serialize(List) writes the closing ']' itself. deserializeList and
	 * toJavaScript test the trimmed input for this prefix to choose between list parsing and
	 * single-entry parsing.
	 */
	private static final String LIST_START_CHAR = "["; //$NON-NLS-1$

	public X509CertificateSelectorSerializer() {
		super();
	}

	/**
	 * Empty input gives an empty selector. Otherwise each pair found by KEY_VALUE_PATTERN is
	 * mapped in order, and find() skips any text the pattern cannot match. Any failure, including
	 * a malformed serial number, surfaces as an IOException that names the whole input.
	 */
	public IX509CertificateSelector deserialize(String values)
			throws IOException {
		X509CertificateSelector result = new X509CertificateSelector();
		if (StringTools.isEmpty(values)) {
			return result;
		}
		try {
			// The value group runs up to the next ';' and may itself hold ':' or '='. So
			// "subject:CN=A, O=B;alias=x" yields the pairs (subject, "CN=A, O=B") and (alias,
			// "x").
			Matcher propertiesMatcher = Pattern.compile(KEY_VALUE_PATTERN)
					.matcher(values);
			while (propertiesMatcher.find()) {
				map(propertiesMatcher.group(1), propertiesMatcher.group(2),
						result);
			}
		} catch (Exception e) {
			// The cause is kept, so an IOException thrown by map arrives here wrapped a second
			// time.
			throw new IOException("parsing '" + values + "' failed", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * If the trimmed input starts with '[', it is read as a list: each bracketed entry becomes one
	 * selector, empty entries such as [] are skipped, and text outside the brackets is ignored.
	 * Any other non-empty input becomes a one-element list, and empty input gives an empty list.
	 */
	public List<IX509CertificateSelector> deserializeList(String values)
			throws IOException {
		if (StringTools.isEmpty(values)) {
			return new ArrayList<IX509CertificateSelector>();
		}
		List<IX509CertificateSelector> result = new ArrayList<IX509CertificateSelector>();
		if (values.trim().startsWith(LIST_START_CHAR)) {
			Matcher matcher = Pattern.compile(LIST_PATTERN).matcher(values);
			while (matcher.find()) {
				String next = matcher.group(1);
				if (!StringTools.isEmpty(next)) {
					result.add(deserialize(next));
				}
			}
		} else {
			result.add(deserialize(values));
		}
		return result;
	}

	/**
	 * Map a parsed property onto the selector.
	 * 
	 * @throws IOException
	 */
	protected void map(String key, String value, X509CertificateSelector result)
			throws IOException {
		// A pair with an empty value is rejected before any key is checked. Keys match without
		// regard to case, and the value is trimmed. The serial number must be a decimal integer,
		// since new BigInteger throws NumberFormatException otherwise, which deserialize wraps. A
		// key outside the six constants raises an IOException, and a key given twice calls its
		// setter twice.
		if (StringTools.isEmpty(value)) {
			throw new IOException("key '" + key + "' value missing"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		value = value.trim();
		if (ALIAS.equalsIgnoreCase(key)) {
			result.setAlias(value);
		} else if (ISSUER.equalsIgnoreCase(key)) {
			result.setIssuer(value);
		} else if (SUBJECT.equalsIgnoreCase(key)) {
			result.setSubject(value);
		} else if (SERIALNUMBER.equalsIgnoreCase(key)) {
			result.setSerialNumber(new BigInteger(value));
		} else if (USAGE.equalsIgnoreCase(key)) {
			result.setCertificateUsageFilter(CertificateUsageFilter
					.createFromName(value));
		} else if (CERTIFICATE.equalsIgnoreCase(key)) {
			try {
				result.setCertificate(value);
			} catch (CertificateException e) {
				throw new IOException(e);
			}
		} else {
			throw new IOException("key '" + key + "' not supported"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * Concatenates the entries with no separator, so two selectors give "[...][...]", the form
	 * that deserializeList and toJavaScript read as a list. An empty list yields an empty string.
	 */
	public String serialize(List<X509CertificateSelector> filter)
			throws IOException {
		StringBuilder result = new StringBuilder();
		for (X509CertificateSelector key : filter) {
			result.append(LIST_START_CHAR);
			result.append(serialize(key));
			result.append("]"); //$NON-NLS-1$
		}
		return result.toString();
	}

	/**
	 * Writes only the fields that are set, always in the order subject, issuer, serialnumber,
	 * usage, certificate, alias, each as key:value;. A selector with no fields set gives an empty
	 * string.
	 */
	public String serialize(X509CertificateSelector filter) throws IOException {
		StringBuilder result = new StringBuilder();
		X500Principal subject = filter.getSubject();
		if (subject != null) {
			String value = subject.toString();
			result.append(SUBJECT);
			result.append(SEPARATOR);
			result.append(value);
			result.append(DELIMITER);
		}
		X500Principal issuer = filter.getIssuer();
		if (issuer != null) {
			String value = issuer.toString();
			result.append(ISSUER);
			result.append(SEPARATOR);
			result.append(value);
			result.append(DELIMITER);
		}
		BigInteger serialNumber = filter.getSerialNumber();
		if (serialNumber != null) {
			// Decimal form, the same radix that map reads with new BigInteger(value).
			String value = serialNumber.toString();
			result.append(SERIALNUMBER);
			result.append(SEPARATOR);
			result.append(value);
			result.append(DELIMITER);
		}
		CertificateUsageFilter usageFilter = filter.getCertificateUsageFilter();
		if (usageFilter != null) {
			String value = usageFilter.getName();
			result.append(USAGE);
			result.append(SEPARATOR);
			result.append(value);
			result.append(DELIMITER);
		}
		X509Certificate certificate = filter.getCertificate();
		if (certificate != null) {
			String value;
			try {
				// The certificate is written as Base64 text of its DER encoding. An encoding
				// failure is rethrown as IOException.
				value = new String(Base64.encode(certificate.getEncoded()));
			} catch (CertificateEncodingException e) {
				throw new IOException(e);
			}
			result.append(CERTIFICATE);
			result.append(SEPARATOR);
			result.append(value);
			result.append(DELIMITER);
		}
		String alias = filter.getAlias();
		if (alias != null) {
			String value = alias.toString();
			result.append(ALIAS);
			result.append(SEPARATOR);
			result.append(value);
			result.append(DELIMITER);
		}
		return result.toString();
	}

	/**
	 * Uses a fresh builder, so the first term gets no leading " || ".
	 */
	public String toJavaScript(String values) throws IOException {
		StringBuilder result = new StringBuilder();
		toJavaScript(values, result);
		return result.toString();
	}

	/**
	 * List entries are joined with " || " and the pairs within an entry with " && ". So
	 * "[subject:CN=A;usage:signature][alias:x]" gives "(principal.subject=='CN=A' &&
	 * principal.supportsSignature) || (principal.alias=='x')". The " || " is added whenever the
	 * builder is already non-empty, so a caller passing a non-empty builder gets the operator in
	 * front of its first term. Empty input appends nothing.
	 */
	protected void toJavaScript(String values, StringBuilder script)
			throws IOException {
		if (StringTools.isEmpty(values)) {
			return;
		}
		if (values.trim().startsWith(LIST_START_CHAR)) {
			Matcher matcher = Pattern.compile(LIST_PATTERN).matcher(values);
			while (matcher.find()) {
				String next = matcher.group(1);
				if (!StringTools.isEmpty(next)) {
					if (script.length() > 0) {
						script.append(" || "); //$NON-NLS-1$
					}
					toJavaScriptTerm(next, script);
				}
			}
		} else {
			toJavaScriptTerm(values, script);
		}
	}

	/**
	 * Append the script condition for a single parsed property.
	 * 
	 * @throws IOException
	 */
	protected void toJavaScriptTerm(String key, String value,
			StringBuilder script) throws IOException {
		// Mirrors map, with the same keys, empty-value check and trimming. Each pair becomes a
		// comparison against a principal property instead of a setter call. String values go
		// through appendJavaScriptStringContent inside single quotes. The serial number is
		// compared as text and is not checked to be a number here.
		if (StringTools.isEmpty(value)) {
			throw new IOException("key '" + key + "' value missing"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		value = value.trim();
		if (ALIAS.equalsIgnoreCase(key)) {
			script.append("principal.alias=='"); //$NON-NLS-1$
			appendJavaScriptStringContent(value, script);
			script.append("'"); //$NON-NLS-1$
		} else if (ISSUER.equalsIgnoreCase(key)) {
			script.append("principal.issuer=='"); //$NON-NLS-1$
			appendJavaScriptStringContent(value, script);
			script.append("'"); //$NON-NLS-1$
		} else if (SUBJECT.equalsIgnoreCase(key)) {
			script.append("principal.subject=='"); //$NON-NLS-1$
			appendJavaScriptStringContent(value, script);
			script.append("'"); //$NON-NLS-1$
		} else if (SERIALNUMBER.equalsIgnoreCase(key)) {
			script.append("principal.serialNumber=='"); //$NON-NLS-1$
			appendJavaScriptStringContent(value, script);
			script.append("'"); //$NON-NLS-1$
		} else if (USAGE.equalsIgnoreCase(key)) {
			// Usage names are matched exactly and case-sensitively. An unknown name is
			// rejected with an IOException.
			if ("authentication_and_encryption" //$NON-NLS-1$
					.equals(value)) {
				script
						.append("(principal.supportsAuthentication || principal.supportsEncryption)"); //$NON-NLS-1$
			} else if ("encryption".equals(value)) { //$NON-NLS-1$
				script.append("principal.supportsEncryption"); //$NON-NLS-1$
			} else if ("signature".equals(value)) { //$NON-NLS-1$
				script.append("principal.supportsSignature"); //$NON-NLS-1$
			} else if ("signature_with_nonrepudiation" //$NON-NLS-1$
					.equals(value)) {
				script
						.append("(principal.supportsSignature && principal.keyUsageNonRepudiation)"); //$NON-NLS-1$
			} else if ("qualified_signature" //$NON-NLS-1$
					.equals(value)
					|| "signature_qualified" //$NON-NLS-1$
							.equals(value)) {
				// Two spellings are accepted for the qualified usage, and both yield the same
				// expression.
				script
						.append("(principal.supportsSignature && principal.qualified)"); //$NON-NLS-1$
			} else if ("signature_without_nonrepudiation" //$NON-NLS-1$
					.equals(value)) {
				script
						.append("(principal.supportsSignature && !principal.keyUsageNonRepudiation)"); //$NON-NLS-1$
			} else {
				throw new IOException("usage '" + value + "' not supported"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else if (CERTIFICATE.equalsIgnoreCase(key)) {
			script.append("principal.certificateBase64=='"); //$NON-NLS-1$
			appendJavaScriptStringContent(value, script);
			script.append("'"); //$NON-NLS-1$
		} else {
			throw new IOException("key '" + key + "' not supported"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	private static void appendJavaScriptStringContent(String value,
			StringBuilder script) {
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'' || c == '"') {
				script.append('\\').append(c);
			} else if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == '<'
					|| c == '>') {
				script.append(String.format("\\u%04x", (int) c)); //$NON-NLS-1$
			} else {
				script.append(c);
			}
		}
	}

	/**
	 * The opening parenthesis is written only when the first pair is found, so an entry without
	 * pairs adds nothing rather than "()". Any exception, including those from
	 * toJavaScriptTerm(key, value), is rethrown as IOException naming the input.
	 */
	protected void toJavaScriptTerm(String values, StringBuilder script)
			throws IOException {
		if (StringTools.isEmpty(values)) {
			return;
		}
		try {
			Matcher propertiesMatcher = Pattern.compile(KEY_VALUE_PATTERN)
					.matcher(values);
			boolean first = true;
			while (propertiesMatcher.find()) {
				String key = propertiesMatcher.group(1);
				String value = propertiesMatcher.group(2);
				if (first) {
					script.append("("); //$NON-NLS-1$
					first = false;
				} else {
					script.append(" && "); //$NON-NLS-1$
				}
				toJavaScriptTerm(key, value, script);
			}
			if (!first) {
				script.append(")"); //$NON-NLS-1$
			}
		} catch (Exception e) {
			throw new IOException("parsing '" + values + "' failed", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

}
