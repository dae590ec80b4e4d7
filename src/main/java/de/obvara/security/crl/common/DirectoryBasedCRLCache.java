package de.obvara.security.crl.common;

import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.crl.IX509CRL;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.stream.StreamTools;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.cert.CRLException;
import java.util.Collection;
import java.util.Iterator;

/**
 * A {@link DirectoryBasedCRLCache} is a {@link CRLCache} that loads CRLs from a
 * directory and stores them to a directory.
 * 
 * 
 */
public class DirectoryBasedCRLCache extends CRLCache {

	private static final String CRL = ".crl";

	/**
	 * Starts dirty so the first store writes even if nothing was restored.
	 */
	private boolean dirty = true;

	@Override
	public void addCRL(IX509CRL crl) {
		super.addCRL(crl);
		dirty = true;
	}

	/**
	 * Add all the contained CRL files to the cache.
	 * 
	 * @param sourceDir
	 *            A directory containing CRL files.
	 */
	public void restore(File sourceDir) {
		if (!sourceDir.exists()) {
			return;
		}
		// Restoring replaces the cache content rather than merging into it.
		clear();
		File[] fileList = sourceDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				// The extension match ignores case, so ".CRL" files are read too.
				return pathname.getName().toLowerCase()
						.endsWith(CRL);
			}
		});
		for (int i = 0; i < fileList.length; i++) {
			File currentFile = fileList[i];
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(currentFile);
				IX509CRL crl = X509CertificateFactory.get().createCRL(
						fis);
				addCRL(crl);
			} catch (IOException e) {
				// silently ignore all errors
			} catch (CRLException e) {
				// silently ignore all errors
			} finally {
				StreamTools.close(fis);
			}
		}
		// Restored content already matches the directory, so no store is needed until something is
		// added.
		dirty = false;
	}

	/**
	 * Store all cached CRLs as files.
	 * 
	 * @param targetDir
	 *            The destination directory.
	 */
	public void store(File targetDir) {
		if (!dirty) {
			return;
		}
		Collection crlCollection = getCRLs();
		// The whole target directory is deleted first, so files not written by this cache are
		// lost.
		FileTools.deleteRecursivly(targetDir);
		targetDir.mkdir();
		int count = 0;
		for (Iterator it = crlCollection.iterator(); it.hasNext();) {
			IX509CRL crl = (IX509CRL) it.next();
			try {
				// Files are numbered in iteration order, e.g. 0.crl, 1.crl; names carry no link to
				// the CRL.
				File output = new File(targetDir, String.valueOf(count)
						+ CRL);
				FileTools
						.write(output,
								crl.getEncoded());
			} catch (IOException e) {
				// silently ignore each CRL that is not storable
			} catch (CRLException e) {
				// silently ignore each CRL that is not storable
			}
			// The counter also advances for a CRL that failed to store, leaving a gap in the
			// numbering.
			count++;
		}
		dirty = false;
	}

}
