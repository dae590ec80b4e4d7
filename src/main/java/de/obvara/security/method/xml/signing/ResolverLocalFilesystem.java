/*
 * Resolves xmldsig reference URIs to local files for the Apache XML Security library, accepting
 * only files in the base URI's directory or below it. engineResolveURI resolves the URI against
 * the base, drops any fragment, checks containment on canonical paths, and wraps the opened stream
 * in a signature input. That input carries the context's secure-validation flag and the resolved
 * URI.
 */
package de.obvara.security.method.xml.signing;

import de.obvara.security.method.xml.apache.PatchedXmlSignatureInput;
import de.obvara.tools.yalf.api.ILogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.utils.resolver.ResourceResolverContext;
import org.apache.xml.security.utils.resolver.ResourceResolverException;

public class ResolverLocalFilesystem extends org.apache.xml.security.utils.resolver.implementations.ResolverLocalFilesystem {

	private static ILogger Log = PACKAGE.Log;

	/**
	 * Example: base file:/d/sig.xml and value part.bin#f resolve to file:/d/part.bin#f, which is
	 * rebuilt without its fragment as file:/d/part.bin. A null or empty base uses the value
	 * unchanged.
	 */
	private static URI getNewURI(String uriNodeValue, String baseURI) throws URISyntaxException {
		URI newURI = null;
		if ((baseURI == null) || "".equals(baseURI)) {
			newURI = new URI(uriNodeValue);
		} else {
			newURI = new URI(baseURI).resolve(uriNodeValue);
		}
		if (newURI.getFragment() != null) {
			return new URI(newURI.getScheme(), newURI.getSchemeSpecificPart(), null);
		}
		return newURI;
	}

	private static boolean isInsideBase(File file, String baseURI) throws IOException, URISyntaxException {
		if ((baseURI == null) || "".equals(baseURI)) {
			return true;
		}
		// Resolving "." against the base gives the base's directory. Because both paths are
		// canonical and the loop walks the parent chain, "../" or symlinked paths that leave that
		// directory fail the test.
		File baseDir = new File(new URI(baseURI).resolve(".")).getCanonicalFile();
		for (File current = file.getCanonicalFile(); current != null; current = current.getParentFile()) {
			if (current.equals(baseDir)) {
				return true;
			}
		}
		return false;
	}

	public XMLSignatureInput engineResolveURI(ResourceResolverContext context) throws ResourceResolverException {
		try {
			URI newURI = getNewURI(context.uriToResolve, context.baseUri);
			File resolvedFile = new File(newURI);
			if (!isInsideBase(resolvedFile, context.baseUri)) {
				throw new IOException("reference outside of base directory: " + newURI);
			}
			FileInputStream resolvedFileFileInputStream = new FileInputStream(resolvedFile);
			XMLSignatureInput result = new PatchedXmlSignatureInput(resolvedFileFileInputStream);
			result.setSecureValidation(context.secureValidation);
			result.setSourceURI(newURI.toString());
			return result;
		} catch (Exception e) {
			throw new ResourceResolverException(e, context.uriToResolve, context.baseUri, "generic.EmptyMessage");
		}
	}
}
