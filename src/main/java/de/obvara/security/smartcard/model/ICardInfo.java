package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.tools.message.IMessageBundle;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * The description of a card product's content: file system, PINs, keys, certificates and the
 * card applications with their bindings.
 */
public interface ICardInfo {

	public String getApplicationName();

	public Collection<ICardApplicationInfo> getCardApplicationInfos();

	public Collection<ICardCertificateInfo> getCardCertificateInfos();

	public Collection<ICardHolderCertificateInfo> getCardHolderCertificateInfos();

	public ICardFileSystem getFileSystem();

	public String getLabel();

	public IMessageBundle getMessageBundle();

	public Collection<IPinInfo> getPinInfos();

	public Collection<IPrivateKeyInfo> getPrivateKeyInfos();

	public Map<String, String> getProperties();

	public Set<String> getPropertyNames();

	/**
	 * Both report extended length support; CardApplicationAdapter reads supportsExtendedApdu on
	 * every initialize.
	 */
	public boolean isSupportsExtendedApdu();

	public boolean supportsExtendedApdu();

	/**
	 * The key is the type given by ICardApplicationInfo.getCardApplicationType.
	 */
	public ICardApplicationInfo lookupCardApplicationInfo(Class<? extends ICardApplication> applicationClass);

	public ICardCertificateInfo lookupCardCertificateInfo(String id);

	/**
	 * The selector of a file named in the card info (e.g. "EF.GDO"), or <code>null</code>.
	 */
	public CardFileSelector lookupFileSelector(String path);

	/**
	 * Applications keep the instance returned here, because they compare the verified PIN with
	 * equals.
	 */
	public IPinInfo lookupPinInfo(String id);

	public IPrivateKeyInfo lookupPrivateKeyInfo(String id);

	public String lookupProperty(String name);
}
