package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.pkcs15.Pkcs15Structure;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A card model specified in memory. Instances of a CiCardInfo can be
 * created using a {@link CiCardInfoBuilder}.
 * <p>
 * If required this object can also be constructed programmatically. Use the
 * {@code basic<DATA>} methods to set data and {@code <DATA>} to access the
 * data.
 */
public class CiCardInfo implements ICardInfo {

	/**
	 * Keyed by application class, so there is at most one info per class, and registering the same
	 * class again replaces the earlier entry.
	 */
	private final Map<Class<?>, ICardApplicationInfo> cardApplicationInfos;

	private final List<ICardCertificateInfo> cardCertificateInfos;

	private final ICardFileSystem fileSystem;

	private IMessageBundle messageBundle;

	private final List<IPinInfo> pinInfos;

	private final List<IPrivateKeyInfo> privateKeyInfos;

	private final Map<String, String> properties;

	/**
	 * Starts as false rather than null. The null state, meaning "no information", only arises when
	 * it is set explicitly.
	 */
	private Boolean supportsExtendedApdu = false;

	private IElement configuration;

	private String label;

	private String pkcs15Name;

	private String applicationName;

	private Pkcs15Structure pkcs15Structure;

	public CiCardInfo() {
		super();
		this.cardApplicationInfos = new HashMap<Class<?>, ICardApplicationInfo>();
		this.cardCertificateInfos = new ArrayList<ICardCertificateInfo>();
		this.fileSystem = new CiFileSystem();
		this.pinInfos = new ArrayList<IPinInfo>();
		this.privateKeyInfos = new ArrayList<IPrivateKeyInfo>();
		this.properties = new HashMap<String, String>();
	}

	/**
	 * The basic getters return the live collections, so callers can change the model directly. The
	 * public getters below return copies instead.
	 */
	protected Map<Class<?>, ICardApplicationInfo> basicGetCardApplicationInfos() {
		return cardApplicationInfos;
	}

	public List<ICardCertificateInfo> basicGetCardCertificateInfos() {
		return cardCertificateInfos;
	}

	public List<IPinInfo> basicGetPinInfos() {
		return pinInfos;
	}

	protected List<IPrivateKeyInfo> basicGetPrivateKeyInfos() {
		return privateKeyInfos;
	}

	protected Map<String, String> basicGetProperties() {
		return properties;
	}

	/**
	 * Use for information only. Applications should not rely on the name!
	 * 
	 * @return The applicationName.
	 */
	public String getApplicationName() {
		return applicationName;
	}

	/**
	 * A snapshot of all card applications available on the card.
	 * 
	 */
	public Collection<ICardApplicationInfo> getCardApplicationInfos() {
		// The copy shields callers from later changes, but it is the same for every call and does
		// not preserve any order.
		return new ArrayList<ICardApplicationInfo>(cardApplicationInfos.values());
	}

	/**
	 * A snapshot of all cardCertificateInfos available on the card.
	 * 
	 */
	public Collection<ICardCertificateInfo> getCardCertificateInfos() {
		return new ArrayList<ICardCertificateInfo>(cardCertificateInfos);
	}

	/**
	 * A snapshot of all {@code cardHolderCertificateInfos} available on the
	 * card. This simply searches through all available
	 * {@code cardCertificateInfos}.
	 * 
	 */
	public Collection<ICardHolderCertificateInfo> getCardHolderCertificateInfos() {
		// Filters the copied certificate list, so the result is a new list that is independent of
		// the model.
		Collection<ICardCertificateInfo> caCerts = getCardCertificateInfos();
		List<ICardHolderCertificateInfo> certificateInfos = new ArrayList<ICardHolderCertificateInfo>();
		for (ICardCertificateInfo certInfo : caCerts) {
			if (certInfo instanceof ICardHolderCertificateInfo) {
				certificateInfos.add((ICardHolderCertificateInfo) certInfo);
			}
		}
		return certificateInfos;
	}

	/**
	 * The configuration used to create this object, if any.
	 * 
	 */
	protected IElement getConfiguration() {
		return configuration;
	}

	public ICardFileSystem getFileSystem() {
		return fileSystem;
	}

	/**
	 * The historical bytes of the {@code atr} or {@code null} if no historical
	 * bytes are available.
	 * <p>
	 * Subclasses may switch to {@code public} accesibility.
	 * 
	 * @param cardConnection
	 */
	protected byte[] getHistoricalBytes(ICardConnection cardConnection) {
		// Always null here. Subclasses that can read the ATR override this.
		return null;
	}

	/**
	 * The display label. May be null.
	 * 
	 */
	public String getLabel() {
		return label;
	}

	public IMessageBundle getMessageBundle() {
		return messageBundle;
	}

	/**
	 * A snapshot of all {@code pinInfos} available on the card.
	 * 
	 */
	public Collection<IPinInfo> getPinInfos() {
		return new ArrayList<IPinInfo>(pinInfos);
	}

	public String getPkcs15Name() {
		return pkcs15Name;
	}

	public Pkcs15Structure getPkcs15Structure() {
		return pkcs15Structure;
	}

	/**
	 * A snapshot of all {@code privateKeyInfos} available on the card.
	 * 
	 */
	public Collection<IPrivateKeyInfo> getPrivateKeyInfos() {
		return new ArrayList<IPrivateKeyInfo>(privateKeyInfos);
	}

	public Map<String, String> getProperties() {
		return new HashMap<String, String>(properties);
	}

	/**
	 * The names of all wellknown {@code properties} available on the card.
	 * 
	 */
	public Set<String> getPropertyNames() {
		// This is the live key set, unlike getProperties, which copies. Removing a key here also
		// removes the property.
		return properties.keySet();
	}

	/**
	 * Flag indicating if the card or driver is known to support extended APDUs
	 * or {@code null} if there is no information available.
	 * 
	 */
	public Boolean getSupportsExtendedApdu() {
		return supportsExtendedApdu;
	}

	/**
	 * {@code true} only if the flag {@code supportsExtendedApdu} is set and
	 * true; {@code false} when it is unset.
	 */
	public boolean isSupportsExtendedApdu() {
		// Null, meaning unknown, is treated as no support.
		if (supportsExtendedApdu == null) {
			return false;
		}
		return supportsExtendedApdu.booleanValue();
	}

	/**
	 * Locate a {@code cardApplicationInfo} available on the card. Return
	 * {@code null} if not found.
	 * 
	 */
	public ICardApplicationInfo lookupCardApplicationInfo(
			Class<? extends ICardApplication> applicationClass) {
		// Matches only the exact class key. A subclass or interface of a registered class will not
		// be found.
		return basicGetCardApplicationInfos().get(applicationClass);
	}

	/**
	 * Locate a {@code cardCertificateInfo} available on the card. Return
	 * {@code null} if not found.
	 * 
	 */
	public ICardCertificateInfo lookupCardCertificateInfo(String id) {
		// Returns the first certificate with an equal id. Duplicates after it are never reachable.
		if (id == null) {
			return null;
		}
		Collection<ICardCertificateInfo> caCerts = getCardCertificateInfos();
		for (ICardCertificateInfo certInfo : caCerts) {
			if (id.equals(certInfo.getId())) {
				return certInfo;
			}
		}
		return null;
	}

	public CardFileSelector lookupFileSelector(String path) {
		ICardFile cardFile = getFileSystem().lookupFile(path);
		if (cardFile == null) {
			return null;
		}
		// Returns null when the path is not in the file system, rather than throwing.
		return cardFile.asSelector();
	}

	/**
	 * Locate a {@code pinInfo} available on the card. Returns {@code null} if
	 * not found.
	 * 
	 */
	public IPinInfo lookupPinInfo(String id) {
		if (id == null) {
			return null;
		}
		// Iterates the live list without a copy, so concurrent changes to pinInfos during the
		// lookup are not guarded against.
		for (IPinInfo pinInfo : basicGetPinInfos()) {
			if (id.equals(pinInfo.getId())) {
				return pinInfo;
			}
		}
		return null;
	}

	/**
	 * Locate a {@code privateKeyInfo} available on the card. Returns
	 * {@code null} if not found.
	 * 
	 */
	public IPrivateKeyInfo lookupPrivateKeyInfo(String id) {
		if (id == null) {
			return null;
		}
		for (IPrivateKeyInfo privKeyInfo : basicGetPrivateKeyInfos()) {
			if (id.equals(privKeyInfo.getId())) {
				return privKeyInfo;
			}
		}
		return null;
	}

	/**
	 * Return a well known {@code property} identified by name. Returns
	 * {@code null} if the requested property is not available.
	 * 
	 */
	public String lookupProperty(String name) {
		return properties.get(name);
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setMessageBundle(IMessageBundle messageBundle) {
		this.messageBundle = messageBundle;
	}

	public void setPkcs15Name(String pkcs15Name) {
		this.pkcs15Name = pkcs15Name;
	}

	public void setPkcs15Structure(Pkcs15Structure pkcs15Structure) {
		this.pkcs15Structure = pkcs15Structure;
	}

	public void setSupportsExtendedApdu(Boolean supportsExtendedApdu) {
		this.supportsExtendedApdu = supportsExtendedApdu;
	}

	/**
	 * Flag indicating if the card or driver supports extended APDUs. Return
	 * {@code true} only if the flag {@code supportsExtendedApdu} has been set.
	 * In all other cases the result will be {@code false}.
	 * 
	 */
	public boolean supportsExtendedApdu() {
		return isSupportsExtendedApdu();
	}

	public String toString() {
		// The label may be null, which prints as "CiCardInfo null".
		StringBuilder sc = new StringBuilder();
		sc.append("CiCardInfo ");
		sc.append(getLabel());
		return sc.toString();
	}

}
