package de.obvara.security.extension.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

/**
 * An extension to hold information about {@link URL}s pointing to the
 * {@link X509CRL}.
 * <p>
 * The current implementation only supports one or more URLs. They are stored as
 * String objects. There is no support for Directory links to {@link X509CRL}
 * objects or the support of CRL partitions.
 */
public class X509ExtensionCRLDistributionPoints extends CommonX509Extension {
	/**
	 * Extension identifier looked up by the factory through reflection on this public static
	 * field; renaming or making it non-public breaks registration.
	 */
	static public final String OID = "2.5.29.31"; //$NON-NLS-1$

	/**
	 * Reads a DER CRLDistributionPoints value and keeps only URI full names; relative names,
	 * reasons and issuers are dropped, so a round trip through getValue can lose data.
	 */
	static public X509ExtensionCRLDistributionPoints create(byte[] data)
			throws IOException {
		X509ExtensionCRLDistributionPoints extension = new X509ExtensionCRLDistributionPoints();
		ASN1InputStream in = new ASN1InputStream(data);
		CRLDistPoint distPoint = CRLDistPoint.getInstance(in.readObject());
		DistributionPoint[] dps = distPoint.getDistributionPoints();
		for (int i = 0; i < dps.length; i++) {
			// A distribution point may omit its name, in which case this is null.
			DistributionPointName dpName = dps[i].getDistributionPoint();
			// we only support full names
			if (dpName != null && dpName.getType() == DistributionPointName.FULL_NAME) {
				GeneralNames generalNames = GeneralNames.getInstance(dpName
						.getName());
				GeneralName[] names = generalNames.getNames();
				for (int j = 0; j < names.length; j++) {
					// we only support URI General Names
					if (names[j].getTagNo() == GeneralName.uniformResourceIdentifier) {
						// The cast holds because a URI general name is encoded as an IA5String.
						DERIA5String uri = (DERIA5String) names[j].getName();
						extension.addUrl(uri.getString());
					}
				}
			}
		}
		return extension;
	}

	/**
	 * The list is shared with callers of getUrls and setUrls; changes made there show up in
	 * getValue.
	 */
	private List<String> urls = new ArrayList<String>();

	/**
	 * Create a new {@link X509ExtensionCRLDistributionPoints} instance
	 */
	public X509ExtensionCRLDistributionPoints() {
		super();
		// This extension is always created as non-critical.
		setCritical(false);
	}

	public void addUrl(String url) {
		getUrls().add(url);
	}

	/**
	 * Each URL becomes its own distribution point with only a full name, and no reasons or CRL
	 * issuer.
	 */
	protected DistributionPoint createDistributionPoint(String url) {
		GeneralName gn = new GeneralName(GeneralName.uniformResourceIdentifier, url);
		GeneralNames gns = new GeneralNames(gn);
		DistributionPointName dpn = new DistributionPointName(gns);
		DistributionPoint dp = new DistributionPoint(dpn, null, null);
		return dp;
	}

	public String getOid() {
		return OID;
	}

	public List<String> getUrls() {
		return urls;
	}

	public byte[] getValue() throws IOException {
		List<DistributionPoint> distPoints = new ArrayList<DistributionPoint>();
		for (String url : getUrls()) {
			distPoints.add(createDistributionPoint(url));
		}
		// An empty URL list gives an empty sequence rather than null.
		DistributionPoint[] dps = distPoints.toArray(new DistributionPoint[distPoints.size()]);
		CRLDistPoint crlDistPoints = new CRLDistPoint(dps);
		byte[] value = crlDistPoints.getEncoded(ASN1Encoding.DER);
		return value;
	}

	public void setUrls(List<String> list) {
		this.urls = list;
	}

}
