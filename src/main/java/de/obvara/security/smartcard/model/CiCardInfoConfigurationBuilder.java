/*
 * Fills a CiCardInfo from a configuration element tree. process runs the inherited steps first. It
 * then reads the extended-APDU flag and the cia aid, builds the file tree, merges generic
 * properties, and registers private keys, PINs, certificates and card applications in that order.
 * Each config* method reads one part of the tree through ElementTools and IElement, builds model
 * objects and adds them to the card info's basicGet* collections. Later steps resolve names
 * through lookups on the card info, and process runs each registration step before the steps whose
 * lookups name its entries.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.common.CommonPinCodec;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.common.PinCodecAscii;
import de.obvara.security.smartcard.common.PinCodecBcd;
import de.obvara.security.smartcard.common.PinCodecFormat2;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CiCardInfoConfigurationBuilder extends CiCardInfoBuilder {
  /**
   * Attribute and child element names looked up in the configuration tree; some ISA_ names (file,
   * pin) are also used as element names in elementIterator calls.
   */
  private final static String ISA_ID = "id"; //$NON-NLS-1$

  private final static String ISA_FILE_ID = "fileId"; //$NON-NLS-1$

  private final static String ISA_FILE_NAME = "fileName"; //$NON-NLS-1$

  private static final String ISA_HASH_ALGORITHMS = "hashAlgorithms"; //$NON-NLS-1$

  private final static String ISA_LABEL = "label"; //$NON-NLS-1$

  private final static String ISA_DESCRIPTION = "description"; //$NON-NLS-1$

  private final static String ISA_CONTENT = "content"; //$NON-NLS-1$

  private final static String ISA_TYPE = "type"; //$NON-NLS-1$

  private final static String ISA_MIN = "min"; //$NON-NLS-1$

  private final static String ISA_MAX = "max"; //$NON-NLS-1$

  private final static String ISA_PAD = "pad"; //$NON-NLS-1$

  private final static String ISA_BLOCKSIZE = "blocksize"; //$NON-NLS-1$

  private final static String ISA_REF = "ref"; //$NON-NLS-1$

  private static final String ISA_FIXED = "fixed"; //$NON-NLS-1$

  private static final String ISA_HIDDEN = "hidden"; //$NON-NLS-1$

  private static final String ISA_TRANSPORT_LENGTH = "transportLength"; //$NON-NLS-1$

  private static final String ISA_TRANSPORT_LABEL = "transportLabel"; //$NON-NLS-1$

  private static final String ISA_TRANSPORT_VALUE = "transportValue"; //$NON-NLS-1$

  private final static String ISA_DIRECTORY = "directory"; //$NON-NLS-1$

  private final static String ISA_OUTPUT_ENCODING = "outputEncoding"; //$NON-NLS-1$

  private final static String ISA_INPUT_ENCODING = "inputEncoding"; //$NON-NLS-1$

  private final static String ISA_ENCRYPTION_ALGORITHM = "encryptionAlgorithm"; //$NON-NLS-1$

  private static final String ISA_NAME = "name"; //$NON-NLS-1$

  private static final String ISA_VALUE = "value"; //$NON-NLS-1$

  private static final String ISA_USAGE = "usage"; //$NON-NLS-1$

  private static final String ISA_FILE = "file"; //$NON-NLS-1$

  private static final String ISA_CERTIFICATE = "certificate"; //$NON-NLS-1$

  private static final String ISA_RESET = "reset"; //$NON-NLS-1$

  private static final String ISA_OPERATION = "operation"; //$NON-NLS-1$

  private static final String ISA_ALGORITHM_ID = "algorithmId"; //$NON-NLS-1$

  private static final String ISA_ALGORITHM_REF = "algorithmRef"; //$NON-NLS-1$

  /**
   * Protected, like ISE_CIA, so subclasses can read the same cia aid attribute.
   */
  protected final static String ISA_AID = "aid"; //$NON-NLS-1$

  private final static String ISE_FILES = "files"; //$NON-NLS-1$

  private static final String ISE_MECHANISMS = "mechanisms"; //$NON-NLS-1$

  private static final String ISE_MECHANISM = "mechanism"; //$NON-NLS-1$

  protected final static String ISE_CIA = "cia"; //$NON-NLS-1$

  private final static String ISE_CODEC = "codec"; //$NON-NLS-1$

  private final static String ISE_EXTENDED_APDU = "extendedAPDU"; //$NON-NLS-1$

  private final static String ISE_CERTIFICATES = "certificates"; //$NON-NLS-1$

  private final static String ISE_CERTIFICATE = "certificate"; //$NON-NLS-1$

  private final static String ISE_APPLICATIONS = "applications"; //$NON-NLS-1$

  private final static String ISE_APPLICATION = "application"; //$NON-NLS-1$

  private final static String ISE_BINDING = "binding"; //$NON-NLS-1$

  private static final String ISE_PRIVATE_KEYS = "privateKeys"; //$NON-NLS-1$

  private static final String ISE_PRIVATE_KEY = "privateKey"; //$NON-NLS-1$

  private static final String ISE_FILE_SYSTEM = "fileSystem"; //$NON-NLS-1$

  private static final String ISE_CA_CERTIFICATES = "caCertificates"; //$NON-NLS-1$

  private static final String ISE_PROPERTIES = "properties"; //$NON-NLS-1$

  private static final String ISE_PROPERTY = "property"; //$NON-NLS-1$

  private static final String ISE_ATTRIBUTE_CERTIFICATES = "attributeCertificates"; //$NON-NLS-1$

  private static final String ISE_PINS = "pins"; //$NON-NLS-1$

  private static final String ISA_PRIVATE_KEY = "privateKey"; //$NON-NLS-1$

  private static final String ISA_PIN = "pin"; //$NON-NLS-1$

  private static final String ISA_LOOKUP = "lookup"; //$NON-NLS-1$

  private static final String ISA_RETRY_COUNTER_ONLY = "retryCounterOnly"; //$NON-NLS-1$

  /**
   * Codec type values, compared with equals in configCodec, so matching is case-sensitive.
   */
  private static final String TYPE_FORMAT2 = "FORMAT2"; //$NON-NLS-1$

  private static final String TYPE_BCD = "BCD"; //$NON-NLS-1$

  private static final String TYPE_ASCII = "ASCII"; //$NON-NLS-1$

  /**
   * Root element read by process on every call through getConfiguration, so a subclass overriding
   * getConfiguration changes what process reads.
   */
  private final IElement configuration;

  public CiCardInfoConfigurationBuilder(IElement configuration) {
    this.configuration = configuration;
  }

  /**
   * Builds one CiFile for each "file" child of the "files" element under accessElement, with
   * fileCursor as parent, and replaces fileCursor's children with that list; leaves fileCursor
   * untouched when there is no "files" element.
   */
  protected void configAccess(CiCardInfo cardInfo, CiFile fileCursor,
      IElement accessElement) {
    IElement filesElement = ElementTools.getElement(accessElement, ISE_FILES);
    if (filesElement != null) {
      List<CiFile> children = new ArrayList<CiFile>();
      for (Iterator i = filesElement.elementIterator(ISA_FILE); i.hasNext();) {
        children.add(configFile(cardInfo, fileCursor, (IElement) i.next()));
      }
      fileCursor.setFiles(children);
    }
  }

  /**
   * Creates an application info bound to cardInfo and lets it read its own settings from the
   * element; any ConfigurationException from configure propagates.
   */
  protected CardApplicationInfo<?> configCardApplicationInfo(
      CiCardInfo cardInfo, IElement configuration) throws ConfigurationException {
    CardApplicationInfo<?> cardApplicationInfo = new CardApplicationInfo<Object>(
        cardInfo);
    cardApplicationInfo.configure(configuration);
    return cardApplicationInfo;
  }

  /**
   * Registers one application info per "application" child in the card info's map, keyed by
   * application type.
   */
  protected void configCardApplicationInfos(CiCardInfo cardInfo,
      IElement configuration) throws ConfigurationException {
    IElement applicationsElement = ElementTools.getElement(configuration,
        ISE_APPLICATIONS);
    if (applicationsElement != null) {
      for (Iterator i = applicationsElement.elementIterator(ISE_APPLICATION); i
          .hasNext();) {
        CardApplicationInfo<?> cardApplicationInfo = configCardApplicationInfo(
            cardInfo, (IElement) i.next());
        Object result = cardInfo
            .basicGetCardApplicationInfos().put(
                cardApplicationInfo.getCardApplicationType(),
                cardApplicationInfo);
        // put returns the earlier entry for the same type, so a second application of an already
        // registered type ends configuration with IllegalStateException.
        if (result != null) {
          throw new IllegalStateException(
              "info " + cardApplicationInfo.getCardApplicationType()
                  + " already registered");
        }
      }
    }
  }

  /**
   * Builds a plain certificate info or, when a private key is named and found, a card holder
   * certificate info that also carries the PIN and the linked attribute and CA certificates. For
   * example, id="c1" privateKey="k1" pin="p1" with k1 registered gives a CardHolderCertificateInfo
   * whose file selector is looked up as "c1".
   */
  protected CardCertificateInfo configCardCertificateInfo(CiCardInfo cardInfo,
      IElement certElement) throws ConfigurationException {
    String id = certElement.attributeValue(ISA_ID, null);
    // the "file" attribute names the selector, falling back to the id
    String fileSelectorId = certElement.attributeValue(ISA_FILE, id);
    CardFileSelector fileSelector = cardInfo
        .lookupFileSelector(fileSelectorId);
    // A certificate must resolve to a file selector, whether named by "file" or by the id
    // fallback.
    if (fileSelector == null) {
      throw new IllegalArgumentException("certificate file " + id //$NON-NLS-1$
          + " not found"); //$NON-NLS-1$
    }
    CertificateUsage usage = CertificateUsage.createFromName(certElement
        .attributeValue(ISA_USAGE, null));
    IPrivateKeyInfo privateKeyInfo = cardInfo.lookupPrivateKeyInfo(certElement
        .attributeValue(ISA_PRIVATE_KEY, null));
    // No private key (attribute missing or not resolved) means a certificate without key binding;
    // pin and association elements are then not read at all.
    if (privateKeyInfo == null) {
      CardCertificateInfo cardCertificateInfo = new CardCertificateInfo(id,
          fileSelector, usage);
      return cardCertificateInfo;
    }
    IPinInfo pinInfo = cardInfo.lookupPinInfo(certElement.attributeValue(
        ISA_PIN, null));
    // Once a private key is bound, the named PIN must resolve too.
    if (pinInfo == null) {
      throw new IllegalStateException("pin can't be null"); //$NON-NLS-1$
    }
    // Both lists can be empty when the nested elements are absent; they are turned into arrays for
    // the constructor.
    List<ICardCertificateInfo> attributeCertificateInfos = configCardCertificateInfoAssociations(
        cardInfo,
        ElementTools.getElement(certElement, ISE_ATTRIBUTE_CERTIFICATES));
    List<ICardCertificateInfo> caCertificateInfos = configCardCertificateInfoAssociations(
        cardInfo,
        ElementTools.getElement(certElement, ISE_CA_CERTIFICATES));
    CardCertificateInfo cardCertificateInfo = new CardHolderCertificateInfo(id,
        fileSelector, usage, privateKeyInfo, pinInfo,
        attributeCertificateInfos.toArray(new ICardCertificateInfo[attributeCertificateInfos
            .size()]), caCertificateInfos
            .toArray(new ICardCertificateInfo[caCertificateInfos.size()]));
    return cardCertificateInfo;
  }

  /**
   * Resolves each "certificate" child through its "lookup" attribute against certificate infos
   * already on the card info; a null element gives an empty list, and any unresolved lookup throws
   * IllegalStateException.
   */
  protected List<ICardCertificateInfo> configCardCertificateInfoAssociations(
      CiCardInfo cardInfo, IElement element) throws ConfigurationException {
    List<ICardCertificateInfo> result = new ArrayList<ICardCertificateInfo>();
    if (element != null) {
      for (Iterator i = element.elementIterator(ISE_CERTIFICATE); i.hasNext();) {
        IElement associationElement = (IElement) i.next();
        ICardCertificateInfo cardCertificateInfo = cardInfo
            .lookupCardCertificateInfo(associationElement.attributeValue(
                ISA_LOOKUP, null));
        if (cardCertificateInfo == null) {
          throw new IllegalStateException("certificate can't be null"); //$NON-NLS-1$
        }
        result.add(cardCertificateInfo);
      }
    }
    return result;
  }

  /**
   * Certificates are built in document order and each is added right after it is built, before the
   * next element is read, so association lookups in later entries run after earlier entries are
   * added.
   */
  protected void configCardCertificateInfos(CiCardInfo cardInfo,
      IElement configuration) throws ConfigurationException {
    IElement certificatesElement = ElementTools.getElement(configuration,
        ISE_CERTIFICATES);
    if (certificatesElement != null) {
      for (Iterator i = certificatesElement.elementIterator(ISE_CERTIFICATE); i
          .hasNext();) {
        CardCertificateInfo cardCertificateInfo = configCardCertificateInfo(
            cardInfo, (IElement) i.next());
        cardInfo.basicGetCardCertificateInfos().add(cardCertificateInfo);
      }
    }
  }

  /**
   * Returns null when the PIN has no codec element; otherwise chooses the codec class from the
   * type attribute. For example, type="BCD" min="4" max="8" gives PinCodecBcd(-1, 4, 8) with its
   * own default block size.
   */
  protected IPinCodec configCodec(CiCardInfo cardInfo, IElement configuration) {
    if (configuration == null) {
      return null;
    }
    String type = configuration.attributeValue(ISA_TYPE, null);
    // Missing pad, min and max are passed on as -1; blocksize uses -1 only as the "not configured"
    // marker.
    int pad = ElementTools.getInt(configuration, ISA_PAD, -1);
    int min = ElementTools.getInt(configuration, ISA_MIN, -1);
    int max = ElementTools.getInt(configuration, ISA_MAX, -1);
    int blockSize = ElementTools.getInt(configuration, ISA_BLOCKSIZE, -1);

    CommonPinCodec codec;
    if (TYPE_ASCII.equals(type)) {
      codec = new PinCodecAscii(pad, min, max);
    } else if (TYPE_BCD.equals(type)) {
      codec = new PinCodecBcd(pad, min, max);
    } else if (TYPE_FORMAT2.equals(type)) {
      codec = new PinCodecFormat2(pad, min, max);
    } else {
      // A missing type attribute also ends here, since null matches none of the three names.
      throw new IllegalArgumentException("pin type " + type + " unknown"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    if (blockSize != -1) {
      codec.setBlockSize(blockSize);
    }
    return codec;
  }

  /**
   * Copies the identifying and descriptive attributes of one file element, each null when absent,
   * then fills in its children from the nested "files" element.
   */
  protected CiFile configFile(CiCardInfo cardInfo, CiFile parent,
      IElement fileElement) {
    CiFile file = new CiFile();
    file.setParent(parent);
    file.setFileId(ElementTools.getString(fileElement, ISA_FILE_ID, null));
    file.setFileName(ElementTools.getString(fileElement, ISA_FILE_NAME, null));
    file.setId(ElementTools.getString(fileElement, ISA_ID, null));
    file.setLabel(ElementTools.getString(fileElement, ISA_LABEL, null));
    file.setDescription(ElementTools.getString(fileElement, ISA_DESCRIPTION,
        null));
    file.setContent(ElementTools.getString(fileElement, ISA_CONTENT, null));
    configAccess(cardInfo, file, fileElement);
    configFiles(cardInfo, file, fileElement);
    return file;
  }

  /**
   * Builds one CiFile per "file" child of the "files" element under fileElement, each with
   * parentFile as parent, and replaces parentFile's children with that list; recursion through
   * configFile gives the whole tree its depth.
   */
  protected void configFiles(CiCardInfo cardInfo, CiFile parentFile,
      IElement fileElement) {
    IElement filesElement = ElementTools.getElement(fileElement, ISE_FILES);
    if (filesElement != null) {
      List<CiFile> children = new ArrayList<CiFile>();
      for (Iterator i = filesElement.elementIterator(ISA_FILE); i.hasNext();) {
        children.add(configFile(cardInfo, parentFile, (IElement) i.next()));
      }
      parentFile.setFiles(children);
    }
  }

  /**
   * Skips file-system setup when the element is absent; otherwise the top-level files become
   * children of the card info's root, which is cast to CiFile.
   */
  protected void configFileSystem(CiCardInfo cardInfo,
      IElement configuration) {
    IElement fileSystemElement = configuration.element(ISE_FILE_SYSTEM);
    if (fileSystemElement == null) {
      return;
    }
    configFiles(cardInfo, (CiFile) cardInfo.getFileSystem().getRoot(),
        fileSystemElement);
  }

  /**
   * Copies each property's name and value into the given map and returns that same map, so callers
   * can pass either a fresh map (PINs) or the card info's own property map (process). A later
   * property with the same name overwrites an earlier one in the map.
   */
  protected Map<String, String> configGenericProperties(CiCardInfo cardInfo,
      IElement configuration, Map<String, String> properties) {
    IElement propertiesElement = ElementTools.getElement(configuration,
        ISE_PROPERTIES);
    if (propertiesElement != null) {
      for (Iterator i = propertiesElement.elementIterator(ISE_PROPERTY); i
          .hasNext();) {
        IElement propertyElement = (IElement) i.next();
        String name = propertyElement.attributeValue(ISA_NAME, null);
        String value = propertyElement.attributeValue(ISA_VALUE, null);
        properties.put(name, value);
      }
    }
    return properties;
  }

  /**
   * Always returns a list, empty when there is no "mechanisms" element; every attribute is
   * optional, with null for missing strings and -1 for a missing algorithmRef.
   */
  protected List<IMechanism> configMechanisms(CiCardInfo cardInfo,
      IElement configuration) throws ConfigurationException {
    List<IMechanism> mechanisms = new ArrayList<IMechanism>();
    IElement mechanismsElement = ElementTools.getElement(configuration,
        ISE_MECHANISMS);
    if (mechanismsElement == null) {
      return mechanisms;
    }
    for (Iterator i = mechanismsElement.elementIterator(ISE_MECHANISM); i
        .hasNext();) {
      IElement mechanismElement = (IElement) i.next();
      Mechanism mechanism = new Mechanism();
      mechanism.setId(ElementTools.getString(mechanismElement, ISA_ID, null));
      mechanism.setOperation(ElementTools.getString(mechanismElement,
          ISA_OPERATION, null));
      mechanism.setAlgorithmId(ElementTools.getString(mechanismElement,
          ISA_ALGORITHM_ID, null));
      mechanism.setAlgorithmRef(ElementTools.getInt(mechanismElement,
          ISA_ALGORITHM_REF, -1));
      mechanism.setOutputEncodingAlgorithmName(ElementTools.getString(
          mechanismElement, ISA_OUTPUT_ENCODING, null));
      mechanism.setInputEncodingAlgorithmName(ElementTools.getString(
          mechanismElement, ISA_INPUT_ENCODING, null));
      // The hashAlgorithms attribute is passed on as one unsplit string.
      mechanism.setHashAlgorithmNames(ElementTools.getString(mechanismElement,
          ISA_HASH_ALGORITHMS, null));
      mechanisms.add(mechanism);
    }
    return mechanisms;
  }

  /**
   * Builds one PIN description; the directory attribute must resolve to a file selector or
   * IllegalArgumentException is thrown. A reset attribute makes this a reset PIN tied to another
   * PIN looked up by that name.
   */
  protected IPinInfo configPinInfo(CiCardInfo cardInfo, IElement configuration)
      throws ConfigurationException {
    String id = configuration.attributeValue(ISA_ID, null);
    String directory = configuration.attributeValue(ISA_DIRECTORY, null);
    CardFileSelector fileSelector = cardInfo.lookupFileSelector(directory);
    if (fileSelector == null) {
      throw new IllegalArgumentException("pin directory " + directory //$NON-NLS-1$
          + " not found"); //$NON-NLS-1$
    }
    int ref = ElementTools.getInt(configuration, ISA_REF, -1);
    IPinCodec codec = configCodec(cardInfo, configuration.element(ISE_CODEC));
    boolean fixed = ElementTools.getBool(configuration, ISA_FIXED, false);
    boolean hidden = ElementTools.getBool(configuration, ISA_HIDDEN,false);
    int transportLength = ElementTools.getInt(configuration, ISA_TRANSPORT_LENGTH, -1);
    String transportLabel = ElementTools.getString(configuration, ISA_TRANSPORT_LABEL, null);
    // The transport value is configured in hex and turned into characters by HexTools before being
    // stored.
    String hexTV = ElementTools.getString(configuration, ISA_TRANSPORT_VALUE, null);
    String transportValue = HexTools.hexStringToString(hexTV);
    String reset = ElementTools.getString(configuration, ISA_RESET, null);
    
    PinInfo pinInfo;
    if (reset != null) {
      // The reset target is looked up among PINs added so far, since configPinInfos adds each PIN
      // before reading the next.
      IPinInfo resetPinInfo = cardInfo.lookupPinInfo(reset);
      boolean retryCounterOnly = ElementTools.getBool(configuration, ISA_RETRY_COUNTER_ONLY, false);
      pinInfo = PinInfo.createResetPinInfo(resetPinInfo, id, ref, codec, fileSelector, retryCounterOnly);
    }
    else {
      pinInfo = new PinInfo(id, ref, codec, fileSelector);
    }
    pinInfo.setFixed(fixed);
    pinInfo.setHidden(hidden);
    pinInfo.setTransportLength(transportLength);
    pinInfo.setTransportLabel(transportLabel);
    // The transport value is set only when one resulted from the hex conversion, and it is stored
    // as a char array.
    if (transportValue != null) {
      pinInfo.setTransportValue(transportValue.toCharArray());
    }
    // Each PIN gets its own property map, separate from the card info's properties.
    Map<String, String> properties = configGenericProperties(cardInfo, configuration, new HashMap<String, String>());
    pinInfo.setProperties(properties);
    
    // Runs last, after every other setting on the PIN is in place.
    configPinInfoLabel(cardInfo, pinInfo, null);
    return pinInfo;
  }

  /**
   * PINs are read from "pin" children of "pins", in document order.
   */
  protected void configPinInfos(CiCardInfo cardInfo, IElement configuration)
      throws ConfigurationException {
    IElement pinsElement = ElementTools.getElement(configuration, ISE_PINS);
    if (pinsElement != null) {
      for (Iterator i = pinsElement.elementIterator(ISA_PIN); i.hasNext();) {
        IPinInfo pinInfo = configPinInfo(cardInfo, (IElement) i.next());
        cardInfo.basicGetPinInfos().add(pinInfo);
      }
    }
  }

  /**
   * Builds one private key description; the directory must resolve or IllegalArgumentException is
   * thrown, ref defaults to -1 and the encryption algorithm to "RSA".
   */
  protected PrivateKeyInfo configPrivateKeyInfo(CiCardInfo cardInfo,
      IElement configuration) throws ConfigurationException {
    String directory = configuration.attributeValue(ISA_DIRECTORY, null);
    CardFileSelector fileSelector = cardInfo.lookupFileSelector(directory);
    if (fileSelector == null) {
      throw new IllegalArgumentException("private key directory " + directory //$NON-NLS-1$
          + " not found"); //$NON-NLS-1$
    }
    String id = ElementTools.getString(configuration, ISA_ID, null);
    int ref = ElementTools.getInt(configuration, ISA_REF, -1);
    String encryptionAlgorithm = ElementTools.getString(configuration,
        ISA_ENCRYPTION_ALGORITHM, "RSA"); //$NON-NLS-1$
    List<IMechanism> mechanisms = configMechanisms(cardInfo, configuration);
    return new PrivateKeyInfo(id, fileSelector, ref, encryptionAlgorithm,
        mechanisms);
  }

  /**
   * Keys are added in document order; this runs in process before certificates, which look keys up
   * by their privateKey attribute.
   */
  protected void configPrivateKeyInfos(CiCardInfo cardInfo,
      IElement configuration) throws ConfigurationException {
    IElement privateKeysElement = ElementTools.getElement(configuration,
        ISE_PRIVATE_KEYS);
    if (privateKeysElement != null) {
      for (Iterator i = privateKeysElement.elementIterator(ISE_PRIVATE_KEY); i
          .hasNext();) {
        PrivateKeyInfo privateKeyInfo = configPrivateKeyInfo(cardInfo,
            (IElement) i.next());
        cardInfo.basicGetPrivateKeyInfos().add(privateKeyInfo);
      }
    }
  }

  public IElement getConfiguration() {
    return configuration;
  }

  /**
   * Calls super.process first, then the steps below in an order where PINs and private keys come
   * before the certificates that name them.
   */
  @Override
  public void process(CiCardInfo cardInfo) throws ConfigurationException {
    super.process(cardInfo);
    IElement extendedAPDU = getConfiguration().element(ISE_EXTENDED_APDU);
    // Without an extendedAPDU element the card info's setting is left as it is. With one, "true"
    // gives true, "auto" gives null, and any other value, including a missing attribute, gives
    // false.
    if (extendedAPDU != null) {
      String value = extendedAPDU.attributeValue(ISA_VALUE, "false"); //$NON-NLS-1$
      if ("true".equals(value)) { //$NON-NLS-1$
        cardInfo.setSupportsExtendedApdu(true);
      } else if ("auto".equals(value)) { //$NON-NLS-1$
        cardInfo.setSupportsExtendedApdu(null);
      } else {
        cardInfo.setSupportsExtendedApdu(false);
      }
    }
    IElement cia = getConfiguration().element(ISE_CIA);
    // The PKCS15 name comes from the cia element's aid attribute and is null when either the
    // element or the attribute is missing.
    cardInfo.setPkcs15Name(cia == null ? null : cia.attributeValue(
        ISA_AID, null));
    // The file system is built before keys, PINs and certificates, which resolve their directories
    // and file ids through lookupFileSelector.
    configFileSystem(cardInfo, getConfiguration());
    // Top-level properties are merged into the card info's own map rather than a new one.
    configGenericProperties(cardInfo, getConfiguration(), cardInfo.basicGetProperties());
    configPrivateKeyInfos(cardInfo, getConfiguration());
    configPinInfos(cardInfo, getConfiguration());
    configCardCertificateInfos(cardInfo, getConfiguration());
    // Applications are configured last, after keys, PINs and certificates are registered.
    configCardApplicationInfos(cardInfo, getConfiguration());
  }
}
