/*
 * Finds the certificates kept as files below a folder whose validity ends before a limit a number
 * of days ahead. basicRun reads and checks the folder argument, then stores what check returns as
 * the processor result. check walks the tree, keeps regular files the filter accepts, parses each
 * one and logs a warning for every certificate it reports. The filter and threshold are read on
 * each check.
 */
package com.rentatix.security.certstore.monitor;

import com.rentatix.security.certstore.CertificateStoreImplTools;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.file.IPathFilter;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Watches the certificates kept as files in a folder (argument <code>folder</code>, walked
 * recursively, files taken by the filter): every certificate that expires within
 * <code>threshold</code> days (or has expired) is reported. The result is the list of those
 * certificates.
 */
public class FolderBasedCertificateMonitor extends CommonProcessor {

	public static final String ARG_FOLDER = "folder"; //$NON-NLS-1$

	/**
	 * Milliseconds in one day: 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private IPathFilter filter = (p) -> true;

	/**
	 * Warning window in days.
	 */
	private int threshold = 14;

	public FolderBasedCertificateMonitor(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicRun() throws Exception {
		File folder = ArgTools.getFile(getArgs(), ARG_FOLDER, null);
		// A missing argument or a path that is not a directory fails the run before any scan.
		if (folder == null || !folder.isDirectory()) {
			throw new IOException("no folder to monitor: " + folder); //$NON-NLS-1$
		}
		setResult(check(folder.toPath(), new Date()));
		ok();
	}

	/**
	 * The certificates below <code>folder</code> that are not valid for <code>threshold</code>
	 * days after <code>now</code>.
	 */
	public List<IX509Certificate> check(Path folder, Date now) throws IOException {
		List<Path> files;
		// Files.walk also yields the folder itself and subfolders; isRegularFile drops them. The
		// try closes the walk.
		try (Stream<Path> stream = Files.walk(folder)) {
			files = stream.filter(Files::isRegularFile).filter(p -> filter.accept(p)).collect(Collectors.toList());
		}
		// threshold is promoted to long, so the product cannot overflow int; with 14 the limit is
		// now plus 1,209,600,000 ms, with 0 only already expired certificates are reported.
		Date limit = new Date(now.getTime() + threshold * DAY);
		List<IX509Certificate> expiring = new ArrayList<IX509Certificate>();
		for (Path file : files) {
			List<IX509Certificate> certificates;
			try {
				// A file that cannot be read or parsed is logged at debug level and skipped, so
				// one bad file does not stop the scan.
				certificates = CertificateStoreImplTools.readCertificates(Files.readAllBytes(file));
			} catch (Exception e) {
				PACKAGE.Log.log(Level.DEBUG, "no certificate in " + file, e); //$NON-NLS-1$
				continue;
			}
			for (IX509Certificate certificate : certificates) {
				// Only public key certificates are checked; before is strict, so one ending
				// exactly at the limit is not reported.
				if (certificate instanceof IX509PublicKeyCertificate
						&& ((IX509PublicKeyCertificate) certificate).getNotAfter().before(limit)) {
					expiring.add(certificate);
					PACKAGE.Log.log(Level.WARN, "certificate '" + CertificateTools.getSubjectLabel(certificate) //$NON-NLS-1$
							+ "' in " + file + " expires " + ((IX509PublicKeyCertificate) certificate).getNotAfter()); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		return expiring;
	}

	public IPathFilter getFilter() {
		return filter;
	}

	public int getThreshold() {
		return threshold;
	}

	public void setFilter(IPathFilter filter) {
		// A null filter falls back to accepting every path, so check never calls a null filter.
		this.filter = filter == null ? (p) -> true : filter;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}
}
