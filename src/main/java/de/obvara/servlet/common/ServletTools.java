package de.obvara.servlet.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;

/**
 * Static helpers for servlets: request parameters including multipart uploads (parsed once per
 * request with commons-fileupload) and the upload locator of a request.
 */
public class ServletTools {

	/**
	 * Request attribute holding the parsed multipart items.
	 */
	public static final String ATTR_MULTIPART_ITEMS = "_de.obvara.servlet.multipart"; //$NON-NLS-1$

	/**
	 * Request attribute holding the upload locator (see the ULS servlets).
	 */
	public static final String ATTR_LOCATOR = "_de.obvara.uls.locator"; //$NON-NLS-1$

	/**
	 * Request attribute holding a temporary upload file to delete when the request is done.
	 */
	public static final String ATTR_DELETELOCATOR = "_de.obvara.uls.deletelocator"; //$NON-NLS-1$

	/**
	 * The upload of the request: the first file item of a multipart request, else the request
	 * body (empty if it was read as form parameters), stored in a temporary file ending in the name
	 * (deleted when the servlet releases the request). The locator is created once per request.
	 */
	public static ILocator createUploadLocator(HttpServletRequest request, String fileName) throws IOException {
		// Returns the locator made earlier for this request, so the body or upload is copied only
		// once; fileName is ignored on later calls.
		Object existing = request.getAttribute(ATTR_LOCATOR);
		if (existing instanceof ILocator) {
			return (ILocator) existing;
		}
		File dir = new File(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
		// Only the last segment of fileName becomes the suffix. For example, "in/data.csv" gives a
		// file like "upload<random>_data.csv" in the temp directory.
		File file = fileName == null || fileName.isEmpty() ? File.createTempFile("upload", ".dat", dir) //$NON-NLS-1$ //$NON-NLS-2$
				: File.createTempFile("upload", "_" + new File(fileName).getName(), dir); //$NON-NLS-1$ //$NON-NLS-2$
		List<FileItem> items = getMultipartItems(request);
		try (OutputStream out = new FileOutputStream(file)) {
			if (items != null) {
				for (FileItem item : items) {
					// Only the first file item is copied. Without a file item the temp file stays
					// empty.
					if (!item.isFormField()) {
						try (InputStream in = item.getInputStream()) {
							in.transferTo(out);
						}
						break;
					}
				}
			} else {
				InputStream in = null;
				try {
					in = request.getInputStream();
				} catch (IllegalStateException e) {
					// the body was read as form parameters: an empty upload
				}
				if (in != null) {
					in.transferTo(out);
				}
			}
		}
		FileLocator locator = new FileLocator(file);
		// Both attributes hold the same locator: one is for reuse, the other marks the file for
		// deletion when the request is released.
		request.setAttribute(ATTR_LOCATOR, locator);
		request.setAttribute(ATTR_DELETELOCATOR, locator);
		return locator;
	}

	/**
	 * The items of a multipart request (parsed once and kept as request attribute), null if the
	 * request is not multipart.
	 */
	@SuppressWarnings("unchecked")
	public static List<FileItem> getMultipartItems(ServletRequest request) throws IOException {
		if (!(request instanceof HttpServletRequest)
				|| !ServletFileUpload.isMultipartContent((HttpServletRequest) request)) {
			return null;
		}
		// Parsing consumes the request body, so the items are cached; a second parse would find
		// the stream already read.
		Object items = request.getAttribute(ATTR_MULTIPART_ITEMS);
		if (items instanceof List) {
			return (List<FileItem>) items;
		}
		try {
			List<FileItem> parsed = new ServletFileUpload(new DiskFileItemFactory())
					.parseRequest((HttpServletRequest) request);
			// A null result is cached as an empty list so later calls skip parsing.
			request.setAttribute(ATTR_MULTIPART_ITEMS, parsed == null ? Collections.emptyList() : parsed);
			return parsed;
		} catch (FileUploadException e) {
			// Nothing is cached on failure, so the next call parses again.
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * The value of a request parameter: a multipart form field as string, a multipart file as
	 * its {@link FileItem}, a single plain parameter as string, several as string array; the
	 * default if there is none.
	 */
	public static Object getRequestParameterObject(ServletRequest request, String name, Object defaultValue) {
		try {
			List<FileItem> items = getMultipartItems(request);
			if (items != null) {
				for (FileItem item : items) {
					// The first item with the field name wins; repeated multipart fields are not
					// collected into an array.
					if (name.equals(item.getFieldName())) {
						return item.isFormField() ? item.getString() : item;
					}
				}
			}
		} catch (IOException e) {
			// not readable as multipart, use the plain parameters
		}
		// Also reached for multipart requests with no matching item, so query-string parameters
		// are still found.
		String[] values = request.getParameterValues(name);
		if (values == null || values.length == 0) {
			return defaultValue;
		}
		return values.length == 1 ? values[0] : values;
	}

	private ServletTools() {
	}
}
