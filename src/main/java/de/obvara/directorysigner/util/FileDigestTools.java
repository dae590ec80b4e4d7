/*
 * Computes MD5 and SHA1 digests of one file and prints them to standard output. main passes
 * args[0] to printDigests, which calls digest for each algorithm and hands each result to
 * printDigest. digest streams the file through a digester from DigestTools and closes the stream
 * in a finally block.
 */
package de.obvara.directorysigner.util;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Compute the digest values of some arbitrary file.
 * 
 */
public class FileDigestTools {

	public static IDigest digest(File file, String algorithmName)
			throws NoSuchAlgorithmException, IOException {
		// The digester is created before the file is opened, so a failure here leaves no stream
		// behind.
		IDigester digester = DigestTools.createDigester(algorithmName);
		// Starts as null so the finally block can reach it whether or not the open succeeded.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			return DigestTools.digest(digester, fis);
		} finally {
			StreamTools.close(fis);
		}
	}

	public static void main(String[] args) {
		printDigests(new File(args[0]));
	}

	/**
	 * Writes the OID, canonical name, hex form and Base64 form on separate lines. It writes "?"
	 * when DigestAlgorithm does not know the name and "???" when the digest has no bytes. Two
	 * trailing line separators are always written, even for a null digest, so consecutive blocks
	 * stay apart.
	 */
	protected static void printDigest(IDigest digest, Writer writer) throws IOException {
		if(digest == null){
			writer.write("no digest provided");  //$NON-NLS-1$
		} else {
			DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithm(digest.getAlgorithmName());
			writer.write("Algorithm OID: ");
			writer.write(algorithm == null ? "?" : algorithm.getOid());
			writer.write(StringTools.LS);
			writer.write("Algorithm name: ");
			writer.write(algorithm == null ? "?" : algorithm.getCanonicalName());
			writer.write(StringTools.LS);
			byte[] digestBytes = digest.getBytes();
			String digestBytesRep = "???";
			String digestBase64Rep = "???";
			if(digestBytes != null){
				digestBytesRep = HexTools.bytesToHexString(digestBytes);
				digestBase64Rep = Base64.getEncoder().encodeToString(digestBytes);
			}
			writer.write("HEX-encoded digest: ");
			writer.write(digestBytesRep);
			writer.write(StringTools.LS);
			writer.write("BASE64-encoded digest: ");
			writer.write(digestBase64Rep);
			writer.write(StringTools.LS);
		}
		writer.write(StringTools.LS);			
		writer.write(StringTools.LS);			
	}

	public static void printDigests(File file) {
		OutputStreamWriter writer = null;
		try {
			// Wraps System.out with the platform default charset; both digests share this one
			// writer.
			writer = new OutputStreamWriter(System.out);
			/*
			 * Try MD5...
			 */
			IDigest digest = digest(file, "MD5");
			printDigest(digest, writer);
			/*
			 * Try SHA1...
			 */
			digest = digest(file, "SHA1");
			printDigest(digest, writer);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamTools.close(writer);
		}
	}
}
