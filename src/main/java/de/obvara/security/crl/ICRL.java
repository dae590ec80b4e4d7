package de.obvara.security.crl;

import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.security.cert.CRLException;
import java.util.List;

import javax.security.auth.x500.X500Principal;

/**
 * A CRL kept in a {@link ICRLContainer}: its current X.509 CRL, the issuers it is for and the
 * locations it is updated from.
 */
public interface ICRL {

	public List<IRemoteAccessInfo> getAccessInfos();

	public X500Principal[] getIssuers();

	public ILocator getLocator();

	public String getName();

	/**
	 * Null while no CRL has been stored; throws when the stored CRL cannot be read or parsed.
	 */
	public IX509CRL getX509CRL() throws IOException, CRLException;

	public void save() throws IOException;

	public void setAccessInfos(List<IRemoteAccessInfo> accessInfos);

	public void setName(String name);

	public void setX509CRL(IX509CRL crl) throws IOException, CRLException;

	/**
	 * Download the CRL from its access infos, the first that succeeds.
	 */
	public IUpdateResult update();
}
