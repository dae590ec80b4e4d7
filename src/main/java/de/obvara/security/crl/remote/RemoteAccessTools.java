/*
 * Maps a CRL distribution URL to an access info object by its scheme and reads the URL back out of
 * such an object. downloadCRL chains these steps: it builds the info, asks the process-wide
 * registry for a matching accessor and returns that accessor's bytes.
 */
package de.obvara.security.crl.remote;

import de.obvara.security.crl.IRemoteAccessInfo;
import de.obvara.security.crl.IRemoteAccessor;
import de.obvara.security.crl.IRemoteAccessorRegistry;

import java.io.IOException;

public class RemoteAccessTools {

	public static IRemoteAccessInfo createAccessInfo(String accessUrl) {
		if (accessUrl == null) {
			return null;
		}
		String url = accessUrl.toLowerCase();
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return new RemoteAccessInfoHTTP(accessUrl);
		} else if (url.startsWith("ldap://")) {
			return new RemoteAccessInfoLDAP(accessUrl);
		}
		return null;
	}

	public static String getUrl(IRemoteAccessInfo accessInfo) {
		if (accessInfo == null) {
			return null;
		}
		// Dispatches on the type string, so each cast holds only while getType matches the
		// concrete class.
		if (RemoteAccessInfoHTTP.TYPE.equals(accessInfo.getType())) {
			return ((RemoteAccessInfoHTTP) accessInfo).getUrl();
		} else if (RemoteAccessInfoLDAP.TYPE.equals(accessInfo.getType())) {
			return ((RemoteAccessInfoLDAP) accessInfo).getUrl();
		}
		return null;
	}

	public byte[] downloadCRL(String accessUrl) throws IOException {
		IRemoteAccessInfo accessInfo = createAccessInfo(accessUrl);
		IRemoteAccessorRegistry registry = RemoteAccessorRegistry.get();
		IRemoteAccessor accessor = registry.lookupAccessor(accessInfo);
		return accessor.download(accessInfo);
	}
}
