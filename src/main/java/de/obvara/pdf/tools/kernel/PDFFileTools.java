package de.obvara.pdf.tools.kernel;

import java.io.File;
import java.io.IOException;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;

/**
 * Conversion between PDF file specification paths ("/" separated, an absolute path starting
 * with "/" and the volume, e.g. "/C/dir/file.pdf") and platform paths.
 */
public final class PDFFileTools {

	private static boolean isWindows() {
		return File.separatorChar == '\\';
	}

	/**
	 * The locator a PDF path names, resolved by the factory (relative paths against its base).
	 */
	public static ILocator resolveLocator(ILocatorFactory factory, String path) throws IOException {
		return factory.createLocator(toOSPath(path));
	}

	/**
	 * The PDF path of a platform path.
	 */
	public static String toOSIndependentPath(String path) {
		if (path == null) {
			return null;
		}
		// Platform separators become '/' first, so the drive and UNC tests below see only '/'.
		String result = path.replace(File.separatorChar, '/');
		if (isWindows()) {
			// A drive letter becomes the first segment, e.g. "C:\dir\f.pdf" gives "/C/dir/f.pdf".
			if (result.length() >= 2 && result.charAt(1) == ':') {
				result = "/" + result.charAt(0) + result.substring(2); //$NON-NLS-1$
			} else if (result.startsWith("//")) { //$NON-NLS-1$
				// A UNC path keeps one leading slash, so "//host/share" gives "/host/share";
				// toOSPath adds the slash back.
				result = result.substring(1);
			}
		}
		return result;
	}

	/**
	 * The platform path of a PDF path.
	 */
	public static String toOSPath(String path) {
		if (path == null) {
			return null;
		}
		if (!isWindows()) {
			return path.replace('\\', '/');
		}
		String result = path;
		// Only a one-letter first segment is a drive: "/C" gives "C:", "/C/a" gives "C:\a", but
		// "/Cx/a" becomes "\\Cx\a".
		if (result.length() >= 2 && result.charAt(0) == '/' && (result.length() == 2 || result.charAt(2) == '/')
				&& Character.isLetter(result.charAt(1))) {
			result = result.charAt(1) + ":" + result.substring(2); //$NON-NLS-1$
		} else if (result.startsWith("/")) { //$NON-NLS-1$
			result = "/" + result; //$NON-NLS-1$
		}
		return result.replace('/', File.separatorChar);
	}

	private PDFFileTools() {
	}
}
