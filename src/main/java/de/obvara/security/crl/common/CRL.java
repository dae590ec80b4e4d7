/*
 * Manages one CRL kept in a directory named by a locator. The directory holds an optional
 * "crl.xml" with the name and the remote download sources, one ".crl" file with the DER bytes,
 * ".principal" files with encoded issuer names, and optionally ".cer" certificates. The update
 * paths (update, setX509CRL) write a new ".crl" file, cache the parsed CRL through a soft
 * reference and regenerate the issuer files. The read paths (getX509CRL, getIssuers) first call
 * handleSynch, which reloads everything when the recorded ".crl" locator reports an outside
 * change.
 */
package de.obvara.security.crl.common;

import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.crl.ICRL;
import de.obvara.security.crl.IRemoteAccessInfo;
import de.obvara.security.crl.IRemoteAccessor;
import de.obvara.security.crl.IUpdateResult;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.remote.RemoteAccessInfoHTTP;
import de.obvara.security.crl.remote.RemoteAccessInfoLDAP;
import de.obvara.security.crl.remote.RemoteAccessorRegistry;
import de.obvara.security.tools.X500NameTools;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.infoset.DocumentTools;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.IDocument;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorNameFilter;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.style.BCStyle;

/**
 * A supported CRL instance.
 * 
 */
public class CRL implements ICRL {

	/**
	 * Reads "crl.xml" if present; otherwise fails with IOException unless the directory already
	 * holds a ".crl" file.
	 */
	public static CRL createFromLocator(ILocator locator) throws IOException {
		CRL crl = new CRL(locator);
		crl.load();
		return crl;
	}

	/**
	 * Reads nothing, so name and access infos stay empty until set or saved.
	 */
	public static CRL createNew(ILocator locator) {
		return new CRL(locator);
	}

    private static final String ATTR_NAME = "name";

    private static final String ATTR_TYPE = "type";

    private static final String ELEM_CRL = "crl";

    private static final String ELEM_REMOTEACCESS = "remoteAccess";

	private static final ILogger Log = PACKAGE.Log;

	private static final String NAME_CONFIG_FILE = "crl.xml";

	/**
	 * Order matters: basicUpdate tries the sources in this list order.
	 */
	private List<IRemoteAccessInfo> accessInfos = new ArrayList<IRemoteAccessInfo>();

	/**
	 * Soft, so the parsed CRL may be dropped under memory pressure; getX509CRL then parses the
	 * file again.
	 */
	private SoftReference<IX509CRL> crlImpl;

	/**
	 * The ".crl" file the cached CRL came from, synched at load time; null means nothing loaded
	 * yet, which makes isOutOfSynch report false.
	 */
	private ILocator crlLocator;

	/**
	 * Lazily filled by getIssuers and reset to null whenever the CRL file or issuer files change.
	 */
	private X500Principal issuers[];

	private ILocator locator;

	/**
	 * Null means "use the locator's typed name", both in getName and in setName's rename decision.
	 */
	private String name;

	protected CRL(ILocator locator) {
		super();
		this.locator = locator;
	}

	protected void basicUpdate() throws IOException {
		// update in order of entries
		byte[] crlResource = null;
		IX509CRL crl = null;
		Exception e = null;
		// Stops at the first source whose download does not throw. A null download also ends the
		// loop, leaving crl null.
		for (Iterator<IRemoteAccessInfo> it = getAccessInfos().iterator(); it
				.hasNext();) {
			IRemoteAccessInfo accessInfo = it.next();
			IRemoteAccessor accessor = RemoteAccessorRegistry.get()
					.lookupAccessor(accessInfo);
			try {
				crlResource = accessor.download(accessInfo);
				if (crlResource != null) {
                    ByteArrayInputStream in = new ByteArrayInputStream(crlResource);
					crl = X509CertificateFactory.get().createCRL(in);
				}
			} catch (Exception ex) {
				Log.log(Level.DEBUG, ex.getMessage(), ex);
				// Clearing both values keeps a failed source's partial result from being stored if
				// the loop ends without another success.
				crlResource = null;
				crl = null;
				e = ex;
				continue;
			}
			// the first access without error is used
			break;
		}
		// With no sources, or a first source that returns null, e stays null and the method
		// returns quietly. If an earlier source threw and a later one returned null, the last
		// exception is rethrown.
		if (crl == null) {
			if (e == null) {
				return;
			}
			IOException ioe = new IOException(e.getMessage());
			ioe.initCause(e);
			throw ioe;
		}
		basicUpdate(crl, crlResource);
	}

	protected void basicUpdate(IX509CRL crl, byte[] crlResource)
			throws IOException {
        // All old ".crl" files go first, because getCRLLocator picks the first ".crl" it finds and
        // must find the new one.
        deleteCRLFiles();

        File crlFile = new File(myDir(), FileTools.trimPath(getName()) + ".crl");
		myDir().mkdirs();
		FileTools.write(crlFile, crlResource);

		// getCRLLocator now finds the file just written, and setCRL synchs it as the baseline for
		// later change checks.
		setCRL(crl, getCRLLocator());

        deleteIssuerFiles();
		// Cleared before regenerating so the next getIssuers recomputes from the new files.
		issuers = null;
		try {
			createIssuerFiles();
		}
        catch(CRLException e) {
            Log.log(Level.DEBUG,e.getMessage(),e);
            IOException ex = new IOException();
            ex.initCause(e);
            throw ex;
        }
	}

	/**
	 * Picks a name that does not exist yet. If "Foo.crl" exists, it tries "Foo(1).crl", then
	 * "Foo(2).crl", and so on.
	 */
	protected File createFile(X500Principal issuer, String extension) {
		String name = X500NameTools.getComponentString(issuer, BCStyle.CN);
		if (name == null) {
			name = issuer.toString();
		}
        int n = 1;
        File file = new File(myDir(), name + "." + extension);
        while(file.exists()) {
            file = new File(myDir(), name + "(" + n + ")." + extension);
            n++;
        }
		return file;
	}

	/**
	 * Write a ".principal" file for each certificate issuer of the CRL.
	 * 
	 * @throws CRLException 
	 */
	protected void createIssuerFiles() throws IOException, CRLException {
        Log.debug(CRL.class.getName(), "enter createIssuerFiles");

		// Goes through getX509CRL, so this may itself trigger a sync or a reparse of the ".crl"
		// file.
		IX509CRL crl = getX509CRL();
		if (crl == null) {
            Log.debug("Exit: " + CRL.class.getName(),"createIssuerFiles");
			return;
		}
		java.util.Set<X500Principal> principals = CrlTools.getCertificateIssuers(crl);
		for (X500Principal principal : principals) {
			byte[] principalResource = principal.getEncoded();
			// The file name is the issuer's CN, or the full principal string when there is no CN,
			// made path-safe by trimPath.
			String name = X500NameTools.getComponentString(principal, BCStyle.CN);
			if (name == null) {
				name = principal.toString();
			}
			name = FileTools.trimPath(name);
			File principalFile = new File(myDir(), name + ".principal");
			FileTools.write(principalFile, principalResource);
		}
        Log.debug(CRL.class.getName(), "exit createIssuerFiles");
	}

	protected void deleteCRLFiles() {
		File dir = myDir();
		if (!dir.exists()) {
			return;
		}
		File[] files = dir.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.getName().endsWith(".crl");
			}
		});
		// listFiles returns null on an I/O error or when the path is not a directory; both cases
		// are treated as "nothing to delete".
		if (files == null || files.length == 0) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
	}

	protected void deleteIssuerFiles() {
        Log.debug("Enter: " + CRL.class.getName(), "deleteIssuerFiles");

		File dir = myDir();
		if (!dir.exists()) {
            Log.debug("Exit: " + CRL.class.getName(), "deleteIssuerFiles");
			return;
		}
		File[] files = dir.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.getName().endsWith(".principal");
			}
		});
		if (files == null || files.length == 0) {
            Log.debug("Exit: " + CRL.class.getName(), "deleteIssuerFiles");
			return;
		}
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}

        Log.debug("Exit: " + CRL.class.getName(), "deleteIssuerFiles");
	}

	/**
	 *
	 * @see de.obvara.security.crl.ICRL#getAccessInfos()
	 */
	public List<IRemoteAccessInfo> getAccessInfos() {
		return accessInfos;
	}

	protected ILocator getConfigFile() {
		return getLocator().getChild(NAME_CONFIG_FILE);
	}

	protected ILocator getCRLLocator() throws IOException {
		ILocator container = getLocator();
		// A locator that is not a directory has no ".crl" children, so this returns null.
		if (!getLocator().isDirectory()) {
			return null;
		}
		ILocator[] crlLocators = container.listLocators(new ILocatorNameFilter() {
			public boolean accept(ILocator locator, String name) {
				return name.endsWith(".crl");
			}
		});
		if (crlLocators == null || crlLocators.length == 0) {
			return null;
		}
		// With several ".crl" files, whichever the listing returns first is used.
		return crlLocators[0];
	}

	/**
	 *
	 * @see de.obvara.security.crl.ICRL#getIssuers()
	 */
	public X500Principal[] getIssuers() {
		// Runs before the null check so an outside change to the ".crl" file also resets issuers.
		handleSynch();
		if (issuers == null) {
			issuers = loadIssuers();
		}
		return issuers;
	}

	/**
	 * @return Returns the locator.
	 */
	public ILocator getLocator() {
		return locator;
	}

	/**
	 *
	 * @see de.obvara.security.crl.ICRL#getName()
	 */
	public String getName() {
		if (name == null) {
			// Cached after the first call; a later save writes no name attribute, because the name
			// field is only read directly there.
			name = locator.getTypedName();
		}
		return name;
	}

	/**
	 *
	 * @see de.obvara.security.crl.ICRL#getX509CRL()
	 */
	public IX509CRL getX509CRL() throws IOException, CRLException {
		handleSynch();

		IX509CRL crl = null;
		// A null referent means either nothing was loaded or the collector cleared it; both cases
		// reparse from disk.
		if (crlImpl != null) {
			crl = crlImpl.get();
		}
		if (crl == null) {
			crl = loadX509CRL();
			// Records the file as the sync baseline so handleSynch does not reload the same file
			// again at once.
			setCRL(crl, getCRLLocator());
		}
		return crl;
	}

	protected void handleSynch() {
        Log.debug("Enter: " + CRL.class.getName(), "handleSynch");

		Log.debug("synching crl '" + getName() + "'");
		// Before any CRL is loaded, crlLocator is null and this always takes the early-return
		// path.
		if (!isOutOfSynch()) {
			Log.debug("crl file not out of synch");
            Log.debug("Exit: " + CRL.class.getName(), "handleSynch");
			return;
		}
		Log.debug("crl file out of synch, reload");
		try {
			IX509CRL crl = loadX509CRL();
			ILocator crlLocator = getCRLLocator();
			setCRL(crl, crlLocator);
            deleteIssuerFiles();
	        issuers = null;
	        createIssuerFiles();
		}
        catch (IOException e) {
            Log.log(Level.WARN, "Errory synchronizing file system CRL.", e.getMessage());
        }
		catch (CRLException e) {
            Log.log(Level.WARN, "Errory synchronizing file system CRL.", e.getMessage());
        }
        Log.debug("Exit: " + CRL.class.getName(), "handleSynch");
	}

	protected boolean isOutOfSynch() {
		if (crlLocator == null) {
			return false;
		}
		// synch refreshes the locator's view of the file before asking whether it changed since
		// the baseline.
		crlLocator.synch();
		return crlLocator.isOutOfSynch();
	}

	protected void load() throws IOException {
		ILocator configFile = getConfigFile();
		// A config file takes precedence; the bare-".crl" check only runs when it is missing or is
		// a directory.
		if (configFile.exists() && ! configFile.isDirectory()) {
            IDocument document = DocumentTools.parse(configFile);
            IElement crlElement = document.getRootElement();
			name = crlElement.attributeValue(ATTR_NAME, null);
			Iterator<IElement> it = crlElement.elementIterator(ELEM_REMOTEACCESS);
			while (it.hasNext()) {
				IElement ela = it.next();
				String type = ela.attributeValue(ATTR_TYPE, null);
				// Entries without a type, or with a type other than HTTP or LDAP, are skipped
				// rather than rejected.
				if (type == null) {
					continue;
				}
				IRemoteAccessInfo info = null;
				if ("HTTP".equals(type)) {
					info = RemoteAccessInfoHTTP.parse(ela);
				}
				else if ("LDAP".equals(type)) {
					info = RemoteAccessInfoLDAP.parse(ela);
				}
				if (info != null) {
					accessInfos.add(info);
				}
			}
		}
		else {
			if (getCRLLocator() == null) {
                throw new IOException("not a valid CRL");
            }
		}
	}

	protected X500Principal[] loadIssuers() {
        Log.debug("Enter: " + CRL.class.getName(), "loadIssuers");

		Log.debug("loading issuers for crl '" + getName() + "'");
		// A set, so an issuer found both in the CRL and in a ".principal" or ".cer" file appears
		// only once.
		Set<X500Principal> result = new HashSet<X500Principal>();
        try {
    		IX509CRL crl = getX509CRL();
    		if (crl != null) {
    			// Calls getX509CRL a second time; with the soft reference still set, this returns
    			// the cached instance.
    			result.add(getX509CRL().getIssuerX500Principal());
    		}
        }
        catch (CRLException e) {
            Log.log(Level.WARN, "Errory parsing CRL.", e.getMessage());
        }
        catch (IOException e) {
            Log.log(Level.WARN, "Errory loading CRL.", e.getMessage());
        }        
		File dir = myDir();
		if (dir.exists()) {
			File[] files = dir.listFiles(new FileFilter() {
				public boolean accept(File file) {
					// The subject of each certificate counts as an issuer; unreadable certificates
					// are logged and skipped.
					return file.getName().toLowerCase().endsWith(".cer");
				}
			});
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File cert = files[i];
					FileInputStream in = null;
					try {
                        try {
    						in = new FileInputStream(cert);
    						result.add(X509CertificateFactory.get().createCertificate(in).getSubjectX500Principal());
                        } 
                        catch (IOException e) {
                            Log.log(Level.WARN, "Errory parsing CRL.", e.getMessage());
                        } 
                        catch (CertificateException e) {
                            Log.log(Level.WARN, "Errory loading CRL.", e.getMessage());
                        } 
					}
                    finally {
						StreamTools.close(in);						
					}
				}
			}
			FileFilter filter = new FileFilter() {
				public boolean accept(File file) {
					return file.getName().toLowerCase().endsWith(".principal");
				}
			};
			File[] files2 = dir.listFiles(filter);
			// When no ".principal" files exist yet, they are generated from the CRL and the
			// directory is listed again.
			if (files2 == null || files2.length == 0) {
                try {
                    createIssuerFiles();
                } 
                catch (CRLException e) {
                    Log.log(Level.WARN, "Errory parsing CRL.", e.getMessage());
                }
                catch (IOException e) {
                    Log.log(Level.WARN, "Errory loading CRL.", e.getMessage());
                }
				files2 = dir.listFiles(filter);
			}
			if (files2 != null && files2.length > 0) {
				for (int i = 0; i < files2.length; i++) {
					File file = files2[i];
					byte[] resource;
					try {
						resource = FileTools.toBytes(file);
						// Each file holds the DER encoding written by createIssuerFiles, so it
						// maps straight back to a principal.
						X500Principal principal = new X500Principal(resource);
						result.add(principal);
					}
                    catch (IOException e) {
	                    Log.log(Level.WARN, "Errory loading CRL.", e.getMessage());
                    }
				}
			}
		}
        Log.debug("Exit: " + CRL.class.getName(), "loadIssuers");

		return result.toArray(new X500Principal[result.size()]);
	}

	/**
	 * Load the CRL from the first ".crl" file in the directory.
	 * 
	 * @throws CRLException 
	 */
	protected IX509CRL loadX509CRL() throws IOException, CRLException {
        Log.debug("Enter: " + CRL.class.getName(), "loadX509CRL");

		ILocator crlLocator = getCRLLocator();
		// Null means "no CRL on disk", which callers such as getX509CRL and createIssuerFiles
		// treat as empty.
		if (crlLocator == null) {
		    Log.debug("Exit: " + CRL.class.getName(), "loadX509CRL");
			return null;
		}
		InputStream in = null;
		try {
			in = crlLocator.getInputStream();
			return X509CertificateFactory.get().createCRL(in);
		}
		finally {
			// Closing in finally releases the stream even when parsing throws CRLException.
			StreamTools.close(in);
            Log.debug("Exit: " + CRL.class.getName(), "loadX509CRL");
		}
	}

	public File myDir() {
		// Resolves the locator to a local directory; the file-based helpers all work on this path.
		return new File(getLocator().getFullName());
	}

	/**
	 * @throws IOException
	 *
	 * @see de.obvara.security.crl.ICRL#save()
	 */
	public void save() throws IOException {
        IElement crlElement = ElementFactory.get().createElement(ELEM_CRL);
		// The name attribute is written only when set explicitly, so a derived name is not
		// persisted.
		if (name != null) {
			crlElement.setAttributeValue(ATTR_NAME, name);
		}
        IDocument document = ElementFactory.get().createDocument();
        document.setRootElement(crlElement);
		for (IRemoteAccessInfo accessInfo : accessInfos) {
			String type = accessInfo.getType();
            IElement ela = crlElement.newElement(ELEM_REMOTEACCESS);
			ela.setAttributeValue(ATTR_TYPE, type);
			// The type string decides the cast, so an info's getType must match its class for
			// serialization.
			if ("HTTP".equals(type)) {
				((RemoteAccessInfoHTTP) accessInfo).serialize(ela);
			}
			else if ("LDAP".equals(type)) {
				((RemoteAccessInfoLDAP) accessInfo).serialize(ela);
			}
		}
		DocumentTools.save(document, getConfigFile());
	}

	/**
	 *
	 * @see de.obvara.security.crl.ICRL#setAccessInfos(java.util.List)
	 */
	public void setAccessInfos(List<IRemoteAccessInfo> accessInfos) {
		// Replaces the list reference itself; later changes to the caller's list show up here.
		this.accessInfos = accessInfos;
	}

	protected void setCRL(IX509CRL crl, ILocator crlLocator) {
		// A null CRL clears both fields, turning off sync checks until a CRL is loaded again.
		if (crl == null) {
			this.crlImpl = null;
			this.crlLocator = null;
		}
		else {
			this.crlImpl = new SoftReference<IX509CRL>(crl);
			this.crlLocator = crlLocator;
			// Synching records the current file state, so isOutOfSynch only reports later changes.
			crlLocator.synch();
		}
	}

	/**
	 * Set the name; the directory is renamed too if its name was the
	 * CRL name.
	 */
	public void setName(String name) {
		// The directory is renamed only if the CRL had no explicit name, or its name equals the
		// directory's typed name.
		boolean nameEqualsResource = false;
		if (this.name == null
				|| this.name.equals(getLocator().getTypedName())) {
			nameEqualsResource = true;
		}
		this.name = name;
		if (nameEqualsResource) {
			String normalizedName = FileTools.trimPath(name);
			// The new directory sits beside the old one under the path-safe form of the name.
			ILocator newLocator = getLocator().getParent().getChild(normalizedName);
			File fileOld = myDir();
			if (fileOld.exists()) {
				File fileNew = new File(newLocator.getFullName());
				fileOld.renameTo(fileNew);
			}
			// The locator switches to the new path even when no directory existed to rename.
			locator = newLocator;
		}
	}

	/**
	 *
	 * @see de.obvara.security.crl.ICRL#setX509CRL(de.obvara.security.crl.IX509CRL)
	 */
	public void setX509CRL(IX509CRL crl) throws IOException, CRLException {
		// The DER bytes become the new ".crl" file through the same path as a downloaded CRL.
		byte[] derEncoding = crl.getEncoded();
		basicUpdate(crl, derEncoding);
	}

	/**
	 *
	 * @see de.obvara.security.crl.ICRL#update()
	 */
	public IUpdateResult update() {
		UpdateResult result = new UpdateResult();
		// The time is taken before the download, so it marks when the attempt started.
		result.setTime(DateEnvironment.get().now());
		try {
			basicUpdate();
			// Also reported as successful when no source produced a CRL without throwing, for
			// example with an empty access list.
			result.setSuccessful(true);
		}
		catch (IOException e) {
			result.setSuccessful(false);
			result.setErrorMessage(e.getMessage());
		}
		return result;
	}

}
