package com.rentatix.security.certstore.storage.file;

import de.obvara.tools.serialize.xml.XMLSerializationContext;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CertificateGroupLibraryTools {

    private static final ILogger Log = PACKAGE.Log;

	/**
	 * A missing file yields a new empty library; a read error yields null, which
	 * saveCustomLibrary leaves unwritten. A file without a "groups" root can also yield null
	 * from the parser.
	 */
	public static CertificateGroupNode loadCustomLibrary(File customLibraryFile) {
		if (customLibraryFile.isFile()) {
		    FileInputStream fis = null;
		    try {
				fis = new FileInputStream(customLibraryFile);
				CertificateGroupLibraryParser parser = new CertificateGroupLibraryParser();
				CertificateGroupNode library = (CertificateGroupNode) parser.parse(fis);
				return library;
			} catch (IOException e) {
                // Read failures are logged and yield null, so a later save leaves the file
                // untouched.
                Log.log(Level.WARN, e.getLocalizedMessage(), e);
                return null;
			} finally {
			    StreamTools.close(fis);
			}
		}
		// create empty library
		return new CertificateGroupNode();
	}

	/**
	 * A null library leaves the file untouched; write errors are only logged, and the file may be
	 * left truncated.
	 */
	public static void saveCustomLibrary(CertificateGroupNode library, File customLibraryFile) {
		if (library == null) {
			return;
		}
		FileOutputStream fos = null;
		try  {
			fos = new FileOutputStream(customLibraryFile);
			XMLSerializationContext context = new XMLSerializationContext(fos, false);
			CertificateGroupLibrarySerializer serializer = new CertificateGroupLibrarySerializer(context);
			serializer.serialize(library);
		} catch (Exception e) {
            Log.log(Level.WARN, e.getLocalizedMessage(), e);
		} finally  {
			StreamTools.close(fos);
		}
	}

}
