/*
 * Represents a remote Gears signing service as a security device. It lazily builds a GearsClient
 * for its URL, optionally with a two-way SSL key taken from the client certificate, and it caches
 * the server version. It also registers a signer factory that carries a license account. Changing
 * the client certificate drops the cached client, so the next getClient() rebuilds it with the new
 * key. VersionString supplies numeric version comparison against constants such as VERSION_8_5.
 */
package de.obvara.security.device.gears.device;

import de.obvara.cloudsuite.gears.core.service.meta.api.ResponseVersion;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.gears.app.signature.GearsSignerFactory;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.security.privatekey.PrivateKeyProviderTools;
import de.obvara.security.virtualkeystore.VirtualKeyStoreTools;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.authenticate.UserPasswordCredential;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.license.DelegatingLicenseAccount;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicensePropertyUnit;
import de.obvara.tools.net.SSLEnvironment;

import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

@FactoredBy(factory = GearsDeviceProvider.class)
public class GearsDevice extends CommonDevice<GearsDeviceProvider> {

  /**
   * Compares versions by their runs of decimal digits and ignores all other characters.
   */
  public static class VersionString implements Comparable<VersionString> {

    private String[] tokens;

    public VersionString(String versionString) {
      // Example: "8.5.1-beta2" yields the tokens 8, 5, 1, 2; an empty string yields no tokens.
      tokens = Pattern.compile("\\d+").matcher(versionString).results()
          .map(
              matchResult -> versionString.substring(matchResult.start(), matchResult.end()))
          .toArray(String[]::new);
    }

    @Override
    public int compareTo(VersionString o) {
      int i = 0;
      for (; i < tokens.length; i++) {
        // This side has more tokens and all shared ones were equal, so "8.5.1" is greater than
        // "8.5".
        if (i >= o.tokens.length) {
          return 1;
        }
        // Tokens compare as integers, so 10 ranks above 9; a digit run beyond the int range throws
        // NumberFormatException.
        int result = Integer.valueOf(tokens[i]).compareTo(Integer.valueOf(o.tokens[i]));
        if (result != 0) {
          return result;
        }
      }
      // The other side is longer with an equal prefix, so this one is smaller; for this reason
      // VERSION_UNKNOWN sorts below any version that has digits.
      if (i < o.tokens.length) {
        return -1;
      }
      return 0;
    }
  }

  public static final String LIC_PRODUCT = "de.obvara.security.device.gears";

  public static VersionString VERSION_8_5 = new VersionString("8.5");

  public static VersionString VERSION_UNKNOWN = new VersionString("");

  static {
    // Runs once at class load and sets the default product sign account to a value of 10 with a
    // per-minute unit.
    ILicenseAccount account = LicenseEnvironment.get().getLicenseAccountDefault(LIC_PRODUCT,
        "de.obvara.security.app.sign.account");
    account.setValueUnit(10, LicensePropertyUnit.PER_MINUTE);
  }

  /**
   * The client certificate used for the two-way SSL transport security
   */
  private IX509PublicKeyCertificate clientCertificate;

  private GearsClient client;

  private URL url;

  private VersionString version;

  protected GearsDevice(GearsDeviceProvider provider, String id) {
    super(provider, id);
  }

  protected KeyStore createClientCertificateKeyStore(char[] pwd)
      throws GeneralSecurityException, IOException {
    // An empty in-memory JKS store, filled only with the client certificate's key and certificate.
    KeyStore keyStore = KeyStore.getInstance("JKS");
    keyStore.load(null, null);
    IPrivateKeyProvider keyProvider = PrivateKeyProviderTools
        .getKeyProvider(clientCertificate);
    try {
      PrivateKey key = keyProvider.getPrivateKey(clientCertificate,
          new ConstantPasswordProvider(pwd));
      // The private key is stored under a generated alias with pwd and a one-element chain, so the
      // KeyManagerFactory in getClient can unlock it with the same password.
      keyStore.setKeyEntry(VirtualKeyStoreTools.generateKeyStoreAlias(keyStore),
          key, pwd, new Certificate[] {
              clientCertificate.toJavaCertificate()
          });
    } catch (UnrecoverableKeyException e) {
      // A key that cannot be recovered with pwd surfaces as an IllegalStateException instead of a
      // checked exception.
      throw new IllegalStateException("certificate not available");
    }
    keyStore.setCertificateEntry(
        CertificateTools.getSubjectLabel(clientCertificate),
        clientCertificate.toJavaCertificate());
    return keyStore;
  }

  /**
   * The license account describing the authorization to the sign account
   * feature.
   * <p>
   * For the signer functionality this account is derived from the common device
   * account. So installing either account for the product or common will work.
   *
   * @return The license account for the sign account feature.
   */
  protected ILicenseAccount createLicenseAccountSign() {
    // On each getBaseAccount call the lookup runs in this order: the product account, then the
    // common device account, then CommonDevice.getLicenseAccountSign() as the fallback.
    return new DelegatingLicenseAccount() {
      @Override
      protected ILicenseAccount getBaseAccount() {
        ILicenseAccount account = LicenseEnvironment.get()
            .getLicenseAccount(LIC_PRODUCT, "de.obvara.security.app.sign.account");
        if (account.isDefined()) {
          return account;
        }
        account = LicenseEnvironment.get().getLicenseAccount("de.obvara.security.device.common",
            "de.obvara.security.app.sign.account");
        if (account.isDefined()) {
          return account;
        }
        return CommonDevice.getLicenseAccountSign();
      }
    };
  }

  public GearsClient getClient() {
    if (client == null) {
      client = new GearsClient();
      try {
        // Without a client certificate an empty key manager array is used, so the SSL context
        // offers no client key.
        KeyManager[] keyManagers = new KeyManager[0];
        if (clientCertificate != null) {
          KeyManagerFactory factory = KeyManagerFactory
              .getInstance(KeyManagerFactory.getDefaultAlgorithm());
          char[] pwd = getClientCertificatePasswordChars();
          factory.init(createClientCertificateKeyStore(pwd), pwd);
          keyManagers = factory.getKeyManagers();
        }
        client.setSslContext(SSLEnvironment.get().createSslContext(keyManagers));
      } catch (GeneralSecurityException | IOException e) {
        // Key or SSL setup failures are only logged; the client is still created and cached, with
        // no SSL context set.
        PACKAGE.Log.warn(e.getMessage(), e);
      }
      // The url must be set before the first call; a null url throws NullPointerException here.
      client.setUrl(url.toString());
    }
    return client;
  }

  protected char[] getClientCertificatePasswordChars()
      throws GeneralSecurityException {
    String uniqueIdentifier = CertificateTools.getUniqueIdentifier(clientCertificate);
    // A secret stored under the certificate's unique identifier takes priority; otherwise the
    // environment's password provider is asked.
    Secret secret = SecurityEnvironment.get().getSecret(uniqueIdentifier);
    if (secret == null) {
      secret = SecurityEnvironment.get().getPasswordProvider().getPassword();
    }
    return CryptoTools.getChars(secret);
  }

  public URL getUrl() {
    return url;
  }

  public VersionString getVersion(UserPasswordCredential credential)
      throws GeneralSecurityException, IOException {
    // The version is fetched once and cached; the credential is used only for that first request,
    // and a failed request caches nothing.
    if (version == null) {
      ResponseVersion result = getClient().call("meta/version", credential, null,
          ResponseVersion.class);
      String v = result.getVersion();
      // A reply without a version maps to VERSION_UNKNOWN instead of null.
      if (v == null) {
        version = VERSION_UNKNOWN;
      } else {
        version = new VersionString(v);
      }
    }
    return version;
  }

  /**
   * Check for a definition for an application (e.g. a signer). If a compatible
   * definition is available, create a factory for the application and register
   * it in the device.
   *
   * @param desc
   *          The app descriptor for the application to initialize.
   */
  @Override
  protected void initSecurityApplication(
      ISecurityApplicationDescriptor<?> desc) {
    // Only signer descriptors get a factory; other application types are ignored here.
    if (desc.getType() == ISigner.class) {
      GearsSignerFactory factory = new GearsSignerFactory();
      factory.setDevice(this);
      factory.setLicenseAccount(createLicenseAccountSign());
      factory.setDescriptor(desc);
      registerFactory(ISigner.class, factory);
    }
  }

  public void setClientCertificate(IX509PublicKeyCertificate clientCertificate) {
    // This is an identity check, so setting the same certificate object again keeps the cached
    // client.
    if (clientCertificate == this.clientCertificate) {
      return;
    }
    this.clientCertificate = clientCertificate;
    // Makes getClient() rebuild the client with key material for the new certificate.
    client = null;
  }

  public void setUrl(URL url) {
    this.url = url;
  }

}
