/*
 * Translates between MIME types and file extensions with two maps that are filled once in the
 * constructor from a fixed table. A single shared instance serves all callers. getExtension
 * ignores parameters and letter case in the type and returns the extension with a leading dot.
 * getContentType accepts the extension with or without its dot, in any case. Both lookups return
 * null for null or unknown input.
 */
package de.obvara.tools.mime;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps MIME types to file extensions and back for the common document types.
 */
public class ContentTypeMap {

	/**
	 * Created eagerly when the class loads; the protected constructor still allows subclasses.
	 */
	private static final ContentTypeMap INSTANCE = new ContentTypeMap();

	/** The shared map. */
	public static ContentTypeMap instance() {
		return INSTANCE;
	}

	private final Map<String, String> typeToExtension = new HashMap<>();

	private final Map<String, String> extensionToType = new HashMap<>();

	protected ContentTypeMap() {
		String[][] pairs = { { "application/pdf", "pdf" }, { "application/xml", "xml" }, { "text/xml", "xml" },
				{ "text/plain", "txt" }, { "text/html", "html" }, { "text/csv", "csv" },
				{ "application/vnd.fdf", "fdf" }, { "application/vnd.adobe.xfdf", "xfdf" }, { "image/png", "png" },
				{ "image/jpeg", "jpg" }, { "image/gif", "gif" }, { "image/tiff", "tif" }, { "image/bmp", "bmp" },
				{ "application/postscript", "ps" }, { "application/zip", "zip" }, { "message/rfc822", "eml" },
				{ "application/pkcs7-mime", "p7m" }, { "application/pkcs7-signature", "p7s" },
				{ "application/x-pkcs7-signature", "p7s" }, { "application/x-pkcs7-certificates", "p7b" },
				{ "application/pkix-cert", "cer" }, { "application/x-x509-ca-cert", "cer" },
				{ "application/pkix-crl", "crl" }, { "application/timestamp-reply", "tsr" },
				{ "application/json", "json" }, { "application/octet-stream", "bin" },
				{ "application/msword", "doc" }, { "application/rtf", "rtf" } };
		// putIfAbsent keeps the first pair when a key repeats. So "xml" maps back to
		// "application/xml", not "text/xml", and "p7s" and "cer" map back to the first type listed
		// for them.
		for (String[] pair : pairs) {
			typeToExtension.putIfAbsent(pair[0], pair[1]);
			extensionToType.putIfAbsent(pair[1], pair[0]);
		}
		// These aliases are added only in the extension-to-type direction, so
		// getExtension("image/jpeg") still gives ".jpg".
		extensionToType.put("jpeg", "image/jpeg");
		extensionToType.put("tiff", "image/tiff");
		extensionToType.put("htm", "text/html");
		extensionToType.put("crt", "application/pkix-cert");
	}

	/**
	 * The file extension with its dot (".pdf") of <code>contentType</code> (parameters ignored);
	 * null if unknown.
	 */
	public String getExtension(String contentType) {
		if (contentType == null) {
			return null;
		}
		// For example, "Application/PDF; name=a" becomes "application/pdf", which gives ".pdf".
		String type = contentType.split(";")[0].trim().toLowerCase(Locale.ROOT);
		String ext = typeToExtension.get(type);
		return ext == null ? null : "." + ext;
	}

	/** The MIME type of the extension (with or without dot); null if unknown. */
	public String getContentType(String extension) {
		if (extension == null) {
			return null;
		}
		// Only one leading dot is removed: ".PDF" becomes "PDF", then "pdf", which gives
		// "application/pdf".
		String ext = extension.startsWith(".") ? extension.substring(1) : extension;
		return extensionToType.get(ext.toLowerCase(Locale.ROOT));
	}
}
