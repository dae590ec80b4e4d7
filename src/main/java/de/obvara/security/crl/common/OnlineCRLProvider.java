package de.obvara.security.crl.common;

import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.crl.IRemoteAccessInfo;
import de.obvara.security.crl.IRemoteAccessor;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.IX509CRLSelector;
import de.obvara.security.crl.remote.RemoteAccessTools;
import de.obvara.security.crl.remote.RemoteAccessorRegistry;
import de.obvara.security.validation.IOrigin;
import de.obvara.security.validation.IOriginProvider;
import de.obvara.security.validation.Origin;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CRLException;
import java.util.stream.Stream;

/**
 * The OnlineCRLProvider resolves CRLs online by downloading them from the
 * given url.
 * 
 * 
 */
public class OnlineCRLProvider implements ICRLProvider, IOriginProvider<IX509CRL> {

	/** Attribute holding the url CRL was obtained from */
	private final static Attribute ATTR_URL = new Attribute("url");

	public OnlineCRLProvider() {
		super();
	}

	@Override
	public IOrigin getOrigin(IX509CRL crl) {
		String url = null;
		if (crl instanceof IAttributeSupport) {
			url = (String) ((IAttributeSupport) crl).getAttribute(ATTR_URL);
		}
		if (url == null) {
			return Origin.undefined();
		} else {
			return Origin.url(url);
		}
	}

	/**
	 * download the CRL from the location of the given url
	 * 
	 * @param selector
	 * @param url
	 * @return result
	 * @throws IOException
	 */
	public Stream<IX509CRL> lookupCRLs(IX509CRLSelector selector, String url)
			throws IOException {

		IRemoteAccessInfo accessInfo = RemoteAccessTools.createAccessInfo(url);
		// A url that cannot be turned into access info yields no CRL instead of an error.
		if (accessInfo == null) {
			return Stream.empty();
		}
		IRemoteAccessor accessor = RemoteAccessorRegistry.get()
				.lookupAccessor(accessInfo);
		// The accessor is looked up by type and used unchecked.
		byte[] downloaded = accessor.download(accessInfo);
		if (downloaded == null) {
			return Stream.empty();
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(downloaded);
		try {
			IX509CRL crl = X509CertificateFactory.get().createCRL(bais);
			// remember provider and url on crl for further handling
			CrlTools.attachProvider(this).accept(crl);
			if (crl instanceof IAttributeSupport) {
				((IAttributeSupport)crl).setAttribute(ATTR_URL,url);
			}
			return Stream.of(crl);
		} catch (CRLException e) {
			// Parse failures surface as IOException to match the provider interface.
			throw new IOException(e);
		}

	}
}
