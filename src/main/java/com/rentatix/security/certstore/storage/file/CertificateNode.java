/*
 * A leaf in the certificate group tree that refers to a virtual key store entry by alias. The
 * entry is not kept: getEntry looks up the alias on every call, in the holder's key store or, when
 * no holder is set, in the global environment's store. The type, icon and adapter queries build on
 * that lookup. Failures to load the certificate become null or fallback values, except in
 * getCertificate, which lets them propagate.
 */
package com.rentatix.security.certstore.storage.file;

import com.rentatix.security.certstore.CertificateNodeBase;
import com.rentatix.security.certstore.CertificateStoreEnvironment;
import com.rentatix.security.certstore.ICertificateControl;
import com.rentatix.security.certstore.IX509CertificateNode;
import com.rentatix.security.certstore.VirtualCertificateControl;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.virtualkeystore.IVirtualKeyStore;
import de.obvara.security.virtualkeystore.IVirtualKeyStoreEntry;
import de.obvara.security.virtualkeystore.IVirtualKeyStoreIDEntry;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.valueholder.IValueHolder;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Composite;

public class CertificateNode extends CertificateNodeBase implements IX509CertificateNode, IAdapterSupport {

    private IValueHolder<IVirtualKeyStore> virtualKeyStoreHolder;
    private String alias;

    @Override
    public ICertificateControl createControl(Composite parent, IShellProvider shellProvider) {
		return new VirtualCertificateControl(parent, this, shellProvider);
	}

    /**
     * The looked-up entry is disposed before the base node; a missing entry is skipped.
     */
    public void dispose() {
		IVirtualKeyStoreEntry entry = getEntry();
		if (entry != null) {
			entry.dispose();
		}
		super.dispose();
	}

    @Override
	public boolean equals(Object obj) {
		// Equal only when the base class already judges the objects equal and both the alias and
		// the key store holder match; the holders are compared, not the stores they yield.
		if (super.equals(obj) && obj instanceof CertificateNode) {
			CertificateNode that = (CertificateNode) obj;
			if (!safeEquals(this.getAlias(), that.getAlias())) {
				return false;
			}
			if (!safeEquals(this.getVirtualKeyStoreHolder(), that.getVirtualKeyStoreHolder())) {
				return false;
			}
			return true;
		}
		return false;
	}

	public <T> T getAdapter(Class<T> adapterType) {
		return AdapterTools.getAdapter(getEntry(), adapterType, null);
	}

    public String getAlias() {
		return alias;
	}

	@Override
	public IX509Certificate getCertificate() throws IOException, GeneralSecurityException {
		IVirtualKeyStoreEntry entry = getEntry();
		if (entry == null) {
			return null;
		}
		return entry.getCertificate();
	}

	public IVirtualKeyStoreEntry getEntry() {
		// The lookup runs anew on each call, so a changed holder or alias takes effect at once;
		// callers check for null, since the alias may have no entry.
		return getVirtualKeyStore().getEntry(getAlias());
	}

	/**
	 * Retrieves the extended key usage X.509 v3 certificate extension from the
	 * given certificate.
	 *
	 * @return Returns an instance of <code>ExtendedKeyUsage</code>.
	 *         <code>null</code> - If the extension is not present.
	 */
	protected ExtendedKeyUsage getExtendedKeyUsage(IX509PublicKeyCertificate certificate) {
		try {
			ASN1Primitive extKeyUsageEncoded = CertificateTools.getExtensionValue(
				certificate, "2.5.29.37");
			if (extKeyUsageEncoded == null) {
				return null;
			}

			return ExtendedKeyUsage.getInstance(extKeyUsageEncoded);
		}
		catch (IOException ex) {
			// unparsable extension
			return null;
		}
	}

	@Override
    public String getIconName() {
        // testCertificate returns null both for a missing entry and for a certificate that fails
        // to load, so both cases show the error icon.
        IX509Certificate certificate = testCertificate();
        if (certificate == null) {
            return "icons/error";
        }
        // ID entries are checked before the certificate kind, so an ID entry that holds an
        // attribute certificate still gets a key icon; each branch picks the trusted variant from
        // the entry's isTrusted.
        if (getEntry() instanceof IVirtualKeyStoreIDEntry) {
		// private key
		if (getEntry().isTrusted()) {
			return "icons/key_trusted";
		}
		else {
			return "icons/key";
		}
	}
	if (certificate instanceof IX509AttributeCertificate) {
		if (getEntry().isTrusted()) {
			return "icons/attrcert_trusted";
		}
		else {
			return "icons/attrcert";
		}
	}
	else {
		// x509 object
		if (getEntry().isTrusted()) {
			return "icons/certificate_trusted";
		}
		else {
			return "icons/certificate";
		}
	}
}

	@Override
	public String getId() {
		// For example, a base id "node" with alias "a1" gives "node [a1]".
		return super.getId() + " [" + getAlias() + "]";
	}

	/**
	 * Returns the extension's bit string as an int through DERBitString.intValue, or 128 when the
	 * extension is absent or cannot be read.
	 */
	protected int getKeyPurpose(IX509PublicKeyCertificate rawCertificate) {
		try {
			ASN1Primitive keyUsageEncoded = CertificateTools.getExtensionValue(
					rawCertificate, "2.5.29.15");
			if (keyUsageEncoded == null) {
				return 128;
			}

			DERBitString keyUsage = DERBitString.getInstance(keyUsageEncoded);

			int keyPurpose = keyUsage.intValue();
			return keyPurpose;
		}
		catch (IOException e) {
			return 128;
		}
	}

	@Override
	public int getType() {
		// Returns 1 for no entry, a certificate that is not a public key certificate, or a load
		// failure. Returns 2 for an ID entry, which is checked without loading the certificate.
		// Returns 8 for an attribute certificate and 4 for any other public key certificate.
		IVirtualKeyStoreEntry entry = getEntry();
		if (entry == null) {
			return 1;
		}
		if (entry instanceof IVirtualKeyStoreIDEntry) {
			return 2;
		}
		try {
			IX509Certificate certificate = entry.getCertificate();
			if (certificate instanceof IX509AttributeCertificate) {
				return 8;
			}
			if (!(certificate instanceof IX509PublicKeyCertificate)) {
				return 1;
			}
			return 4;
		}
		catch (Exception ex) {
			return 1;
		}
	}

	public IVirtualKeyStore getVirtualKeyStore() {
		// Without a holder, the virtual key store of the global certificate store environment is
		// used.
		if (getVirtualKeyStoreHolder() == null) {
			return CertificateStoreEnvironment.get().getVirtualKeystore();
		}
		return getVirtualKeyStoreHolder().get();
	}

	public IValueHolder<IVirtualKeyStore> getVirtualKeyStoreHolder() {
		return virtualKeyStoreHolder;
	}

	protected boolean isKeyPurposeAuthentication() {
		// getType returns 4 only for an IX509PublicKeyCertificate, so the cast of the freshly
		// loaded certificate matches this check.
		if (getType() != 4) {
			return false;
		}
		IX509PublicKeyCertificate rawCertificate = (IX509PublicKeyCertificate) testCertificate();
		try {
			return CertificateTools.isKeyPurposeAuthentication(rawCertificate);
		}
		catch (IOException e) {
			// unparseable content
			return false;
		}
	}

	protected boolean isKeyPurposeEncryption() {
		if (getType() != 4) {
			return false;
		}
		IX509PublicKeyCertificate rawCertificate = (IX509PublicKeyCertificate) testCertificate();
		try {
			return CertificateTools.isKeyPurposeEncryption(rawCertificate);
		}
		catch (IOException e) {
			// unparseable content
			return false;
		}
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setVirtualKeyStoreHolder(
			IValueHolder<IVirtualKeyStore> virtualKeyStoreHolder) {
		this.virtualKeyStoreHolder = virtualKeyStoreHolder;
	}

    /**
     * Catches every exception from loading, so callers see null both for a missing entry and for
     * an unreadable certificate.
     */
    protected IX509Certificate testCertificate() {
        if (getEntry() == null) {
            return null;
        }
        try {
            IX509Certificate certificate = getEntry().getCertificate();
            return certificate;
        } catch (Exception e1) {
            return null;
        }

    }
}
