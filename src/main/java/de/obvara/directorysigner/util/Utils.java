/*
 * Helpers for digesting files, converting Base64, and matching file system elements against XFile
 * name patterns. computeDigest resolves the algorithm through DigestAlgorithm, streams the file
 * through a digester and turns failures into XFileException. findChildXFile picks the best XFile
 * component for one element: names without wildcards come first, and getStrength ranks the
 * candidates. findFiles works the other way round, keeping the elements whose names match one
 * XFile's pattern.
 */
package de.obvara.directorysigner.util;

import de.obvara.directorysigner.filesystem.IFSElement;
import de.obvara.directorysigner.filesystem.IFSFile;
import de.obvara.directorysigner.xfile.EnumType;
import de.obvara.directorysigner.xfile.XFile;
import de.obvara.directorysigner.xfile.XFileException;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.file.WildcardMatch;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.stream.StreamTools;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Some utility functions.
 * 
 */
public class Utils {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Standard Base64 alphabet without line breaks; java.util.Base64 encoders and decoders are
	 * thread-safe, so sharing them statically is sound.
	 */
	private static Base64.Encoder byteEncoder = Base64.getEncoder();

	private static Base64.Decoder byteDecoder = Base64.getDecoder();

	public static IDigest computeDigest(IFSFile file, String algorithmName)
			throws IOException, XFileException {
		FileInputStream fis = null;
		try {
			// Opened before the algorithm lookup, so an unknown algorithm still reaches the
			// finally block that closes the stream.
			fis = new FileInputStream(file.getFile());
			// maybe wrap for progress reporting
			DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithm(algorithmName);
			if (algorithm == null) {
				throw new NoSuchAlgorithmException(algorithmName);
			}
			// The canonical name from DigestAlgorithm is used, not the caller's spelling, so any
			// alias that lookupAlgorithm accepts resolves to one digester name.
			IDigester d = DigestTools.createDigester(algorithm.getCanonicalName());
			IDigest digest = DigestTools.digest(d, fis);
			if (digest == null) {
				throw new XFileException(Msg.getString("Utils.ErrorComputingDigest")); //$NON-NLS-1$
			}
			return digest;
		} catch (NoSuchAlgorithmException e) {
			throw new XFileException(Msg.getString(
					"Utils.ErrorComputingDigest", e.getLocalizedMessage())); //$NON-NLS-1$
		} finally {
			StreamTools.close(fis);
		}
	}

	/**
	 * Null maps to null; malformed Base64 makes the decoder throw IllegalArgumentException.
	 */
	public static byte[] decodeBase64(String s) throws IOException, XFileException {
		if (s == null) {
			return null;
		}
		return byteDecoder.decode(s);
	}

	public static String encodeBase64(byte[] bytes) throws IOException, XFileException {
		if (bytes == null) {
			return null;
		}
		return byteEncoder.encodeToString(bytes);
	}

	/**
	 * Runs two passes. The first uses only components without wildcards, and the wildcard pass
	 * runs only if that finds nothing. For "a.txt" against components "*.txt" and "a.txt", the
	 * first pass already returns "a.txt".
	 */
	public static XFile findChildXFile(IFSElement file, XFile xFile) {
		XFile couldYes = findChildXFile(file, xFile, false);
		if (couldYes == null) {
			couldYes = findChildXFile(file, xFile, true);
		}
		return couldYes;
	}

	/**
	 * Returns the matching component with the highest getStrength, or null if none matches; since
	 * the comparison is strict, a tie keeps the earlier component.
	 */
	protected static XFile findChildXFile(IFSElement file, XFile xFile,
			boolean matchWildCards) {
		WildcardMatch wildcardMatch = new WildcardMatch();
		wildcardMatch.setIgnoreCase(false);
		XFile match = null;
		String fileName = file.getName();
		// Starts at -1 so that a match of strength 0, such as the pattern "*", can still be
		// chosen.
		int strength = -1;
		for (XFile component : xFile.getComponents()) {
			String componentName = component.getName();
			if (component.getName() == null) {
				// always ignore nameless components
				continue;
			}
			if (matchWildCards || !component.isWildcard()) {
				EnumType componentType = component.getType();
				// Directories skip FILE components and files skip DIR components; every other type
				// passes to the name comparison.
				if ((file.isDirectory() && componentType == EnumType.FILE)
						|| (file.isFile() && componentType == EnumType.DIR)) {
					continue;
				}
				// compare with wildcards
				if (wildcardMatch.match(componentName, fileName)) {
					// compare strength of wildcards
					// check if greater " ? " is greater than "*" is greater  than
					// "abc" is greater than abcd
					int componentStrength = getStrength(fileName, componentName);
					if (componentStrength > strength) {
						strength = componentStrength;
						match = component;
					}
				}
			}
		}
		return match;
	}

	/**
	 * A nameless XFile yields an empty array. Otherwise the result holds each element whose name
	 * matches case-sensitively, in input order.
	 */
	public static IFSElement[] findFiles(XFile xf, IFSElement[] s) {
		if (xf.getName() == null) {
			return new IFSElement[0];
		}
		WildcardMatch wildcardMatch = new WildcardMatch();
		wildcardMatch.setIgnoreCase(false);
		List list = new ArrayList();
		String fileName = xf.getName();
		for (IFSElement file : s) {
			if (wildcardMatch.match(fileName, file.getName())) {
				list.add(file);
			}
		}
		return (IFSElement[]) list.toArray(new IFSElement[list.size()]);
	}

	/**
	 * Return strength of look a like, accidentally ignoring all not inspected
	 * chars.
	 * 
	 * @param fileName
	 * @param componentName
	 * @return
	 */
	protected static int getStrength(String fileName, String componentName) {
		// Counts how many literal characters of componentName can be found in fileName in order.
		// Before any wildcard, a literal must match at the current position; after one, it is
		// searched forward. Counting stops at the first literal not found. Tracing "a*c" against
		// "abc": 'a' matches at 0, '*' is skipped, the search for 'c' passes 'b' and finds it at
		// 2, giving 2. "abc" scores 3 and "*" scores 0.
		int strength = 0;
		boolean matchWildCardChar = false;
		int printablePos = 0;
		int lenFileName = fileName.length();

		for (int i = 0; i < componentName.length(); i++) {
			char currentChar = componentName.charAt(i);
			if(currentChar == '?' || currentChar == '*') {
				matchWildCardChar = true;
				continue;
			} else if (matchWildCardChar) {
				while(printablePos < fileName.length() && fileName.charAt(printablePos) != currentChar) {
					printablePos++;
				}
			}
			// Comparing with lenFileName first keeps charAt in range once the search has run past
			// the end.
			if (printablePos != lenFileName && fileName.charAt(printablePos) == currentChar) {
				strength++;
				printablePos++;
			} else {
				break;
			}
		}
		return strength;
	}

}
