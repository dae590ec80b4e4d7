package de.obvara.security.crl;

/**
 * The accessors by access info type.
 */
public interface IRemoteAccessorRegistry {

	/**
	 * Found by the access info's type, as registered with registerAccessor.
	 */
	public IRemoteAccessor lookupAccessor(IRemoteAccessInfo accessInfo);

	public void registerAccessor(String type, IRemoteAccessor accessor);
}
