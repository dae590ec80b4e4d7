package de.obvara.security.method.xml.signing;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.xml.verification.XMLSignatureContainer;
import de.obvara.security.method.xml.verification.XMLSignatureEntry;
import de.obvara.security.oid.OIDTools;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.signing.jca.WrappedSignerProvider;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.dom.DOMTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.jcp.xml.dsig.internal.dom.DefaultUriDereferencer;
import org.apache.jcp.xml.dsig.internal.dom.ISXMLDSigRI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

/**
 * A gateway to sign xml documents.
 * 
 * <p>
 * This implementation uses the JDK XML Signature API. The entry point to sign a
 * xml document is {@link #sign(Document)}.
 * <p>
 * The configuration is extensible by adding (sub)classes of
 * {@link AbstractSignatureTarget}. The configuration is comparable to a human
 * signing a document, as a human decides what to add to the signature. In XML,
 * that means that not everything contained in the XML document (including the
 * complete content) must be covered by the signature. An instance of
 * {@link XMLSignatureTarget} signs an element in the xml document. This is
 * identified by an uri eg:
 * <ul>
 * <li>"" = whole document without comments</li>
 * <li>"#MyElementID" = the element with id="MyElementID"</li>
 * <li>xpointer(/) = whole document with comments</li>
 * <li>xpointer(id("MyElementID)) = the element with id="MyElementID"</li>
 * <li>...</li>
 * </ul>
 * <p>
 * If the (selected) element is signed its whole subtree is. The parent node of
 * the signature element is selected using a XPATH expression together with a
 * namespace mapping. The default configuration will create the XML DSIG node
 * on the document element.
 * <p>
 * This class will create a javax.xml.crypto.dom.DOMSignContext which can be
 * extended before signing through
 * {@link #addCallback(IXMLSignatureContainerBuilderCallback)}.
 */
public class XMLSignatureContainerBuilder implements
		IXMLSignatureContainerBuilder, IAdapterSupport {
	public static final String OBJ_HASH_ALGORITHM = "de.obvara.method.xml.hashAlgorithm";

	public static final String OBJ_SIGNER_CERTIFICATE = "de.obvara.method.xml.signerCertificate";

	public static final String OBJ_SIGNER_CERTIFICATE_PATH = "de.obvara.method.xml.signerCertificatePath";

	/**
	 * The key to classname property of the signature provider
	 */
	public static final String PROPERTY_SIGNATURE_PROVIDER = "org.jcp.xml.dsig.internal.dom.SignatureProvider";

	public static final String OBJ_SIGNATURE_TIME_OFFSET = "de.obvara.method.xml.signatureTimeOffset";

	private static final ILogger Log;

	private static final URIDereferencer DEREFERENCER;

	static {
		// suppress line breaks in the generated xml security output
		System.setProperty("org.apache.xml.security.ignoreLineBreaks",
				Boolean.TRUE.toString());
		Log = PACKAGE.Log;
		DEREFERENCER = new DefaultUriDereferencer();
	}

	private Provider provider;

	private XMLSignatureFactory xmlSignatureFactory;

	private final List<ISignatureTarget> targets = new ArrayList<ISignatureTarget>();

	private List<XMLObject> xmlObjects;

	private final ISigner signer;

	private Document document;

	private int lastId = 0;

	private DigestAlgorithm hashAlgorithm = DigestAlgorithm.SHA256;

	private String parentNodeCreate;

	private String parentNodeLookup;

	private NamespaceMapContext namespaces;

	private String signatureValueId;

	private String signatureElementId;

	private EventListener signatureElementInsertListener;

	private Element signatureElement;

	private String baseUri;

	private IReviewer<ISignatureEntry, IVSSignatureEntry> signatureReviewer;

	private final List<IXMLSignatureContainerBuilderCallback> callbacks = new ArrayList<IXMLSignatureContainerBuilderCallback>();

	/**
	 * Create a XMLSignatureContainerBuilder based on the provided signer.
	 *
	 * @param signer
	 *            The {@link ISigner} to be used for signing.
	 */
	public XMLSignatureContainerBuilder(ISigner signer) {
		super();
		this.signer = signer;
	}

	public void addCallback(IXMLSignatureContainerBuilderCallback callback) {
		callbacks.add(callback);
	}

	private void addSignatureElementInsertListener() {
		// we must remove this manually to avoid memory leaks!
		if (getDocument() instanceof EventTarget) {
			signatureElementInsertListener = event -> {
				Node target = (Node) event.getTarget();
				if ("Signature".equals(target
								.getLocalName())) {
					signatureElement = (Element) target;
				}
			};
			((EventTarget) getDocument())
							.addEventListener(
											"DOMNodeInserted",
											signatureElementInsertListener,
											true);
		}
	}

	/**
	 * @see ISignatureTarget
	 */
	@Override
	public void addSignatureTarget(ISignatureTarget target) {
		targets.add(target);
	}

	/**
	 * @see XMLObject
	 */
	public void addXMLObject(XMLObject xmlObject) {
		xmlObjects.add(xmlObject);
	}

	/**
	 * Create (without being signed) the KeyInfo element in the signature.
	 *
	 * @param context
	 *            the sign context.
	 *
	 * @return A KeyInfo element representing the key included in the signature.
	 * @throws CertificateException
	 */
	private KeyInfo createKeyInfo(DOMSignContext context)
			throws CertificateException {
		// return a unsigned KeyInfo element to be filled by the calling
		// signature creation
		KeyInfoFactory keyInfoFactory = getSignatureFactory()
						.getKeyInfoFactory();
		List x509Content = new ArrayList(
				getDigestSignerCertificatePath());
		x509Content.add(getSignerCertificate().getSubjectX500Principal()
				.getName("RFC2253"));
		X509Data xd = keyInfoFactory.newX509Data(x509Content);
		try {
			KeyValue keyValue = keyInfoFactory
							.newKeyValue(getSignerCertificate().getPublicKey());
			return keyInfoFactory
							.newKeyInfo(ListTools.with(xd, keyValue));
		} catch (KeyException e) {
			// the optional KeyValue element is left out if it can't be created
			Log.log(Level.WARN,
					"skipping KeyInfo/KeyValue entry - cause: {}", e
							.getLocalizedMessage(), e);
			return keyInfoFactory
							.newKeyInfo(ListTools.with(xd));
		}
	}

	/**
	 * Create the parent node to which the xmlsignature element must be added.
	 * There are multiple ways to set this up.
	 *
	 * 1. the document element itself if no specific creation or selection was
	 * set. This is the default
	 *
	 * 2. A xpath is used to select the parent node.
	 *
	 * 3. If no node was selected, a containment is created that matches a list
	 * of node names below the document element. Prefixed names are resolved
	 * using the namespace mapping.
	 *
	 * @throws XMLSignerException
	 */
	protected Element createParentNode(Document document)
			throws XMLSignerException {
		Element parentNode = null;
		if ((parentNodeLookup == null) && (parentNodeCreate == null)) {
			// use the document element
			parentNode = document.getDocumentElement();
		} else if (parentNodeLookup != null) {
			// use selection using xpath
			XPath xpath = createXPath();
			try {
				parentNode = (Element) xpath.evaluate(parentNodeLookup,
								document, XPathConstants.NODE);
			} catch (XPathExpressionException e) {
				if (e.getCause() != null) {
					throw new XMLSignerException(e.getCause()
							.getLocalizedMessage(), e);
				}
				throw new XMLSignerException(e
						.getLocalizedMessage(), e);
			}
		}

		if ((parentNode == null) && (parentNodeCreate != null)) {
			// no parent node found but we have a script to create one
			parentNode = document.getDocumentElement();
			for (String line : parentNodeCreate.split("/")) {
				line = line.trim();
				if (!line.isEmpty()) {
					String[] parts = line.split(":");
					Element newElement;
					if (parts.length < 2) {
						newElement = document.createElement(parts[0]);
					} else {
						newElement = document.createElementNS(
										getNamespaces().get(parts[0]),
								parts[1]);
					}
					if (parentNode == null) {
						// we only have the document
						document.appendChild(newElement);
					} else {
						parentNode.appendChild(newElement);
					}
					parentNode = newElement;
				}
			}
		}
		if (parentNode == null) {
			throw new XMLSignerException("no parent node selected");
		}
		return parentNode;
	}

	protected List<Reference> createReferences(DOMSignContext context)
			throws GeneralSecurityException {
		List<Reference> references = new ArrayList<Reference>();
		for (ISignatureTarget target : getTargets()) {
			references.add(target.createReference(this, context));
		}
		return references;
	}

	protected SignatureMethod createSignatureMethod(DOMSignContext context)
			throws NoSuchAlgorithmException {
		try {
			return deriveSignatureMethod();
		} catch (InvalidAlgorithmParameterException e) {
			throw new NoSuchAlgorithmException(e.getMessage(), e);
		}
	}

	protected DOMSignContext createSignContext(Element parentNode,
			Provider provider) throws IOException {
		// the signing key is always taken from the provider
		KeySelector keySelector = KeySelector
				.singletonKeySelector(getPrivateKey(provider));
		DOMSignContext signContext = new DOMSignContext(keySelector, parentNode);
		signContext.setBaseURI(getBaseUri());

		String sWC3NS = "http://www.w3.org/2000/09/xmldsig#";
		String prefix = signContext.getParent().lookupPrefix(sWC3NS);
		signContext.putNamespacePrefix(sWC3NS, prefix == null ? "ds" : prefix);

		// let the context force use of the given provider for signing
		signContext.setProperty(PROPERTY_SIGNATURE_PROVIDER, provider);

		signContext.put(OBJ_HASH_ALGORITHM, getHashAlgorithm());
		signContext.put(OBJ_SIGNER_CERTIFICATE, getSignerCertificate());
		signContext.put(OBJ_SIGNER_CERTIFICATE_PATH,
				getSignerCertificatePath());
		signContext.put(OBJ_SIGNATURE_TIME_OFFSET, getSignatureTimeOffset());

		return signContext;
	}

	protected SignedInfo createSignedInfo(DOMSignContext context,
			List<Reference> references, SignatureMethod signatureMethod)
			throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		CanonicalizationMethod canonicalizationMethod = getSignatureFactory()
						.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE,
						(C14NMethodParameterSpec) null);
		return getSignatureFactory()
						.newSignedInfo(canonicalizationMethod, signatureMethod, references);
	}

	/**
	 * Create and setup the xpath evaluator.
	 */
	protected XPath createXPath() {
		XPath xpath = XPathFactory.newInstance().newXPath();
		xpath.setNamespaceContext(getNamespaces());
		return xpath;
	}

	protected SignatureMethod deriveSignatureMethod()
			throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		AlgorithmParameterSpec algorithmParameterSpec = getSigner()
				.getAlgorithmParameterSpec();
		if (algorithmParameterSpec instanceof PSSParameterSpec) {
			return deriveSignatureMethodPSS((PSSParameterSpec) algorithmParameterSpec);
		} else {
			return deriveSignatureMethodDefault();
		}
	}

	protected SignatureMethod deriveSignatureMethodDefault()
			throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		String keyAlgorithm = getSignerCertificate().getPublicKey()
				.getAlgorithm();
		String digestAlgorithmOID = getHashAlgorithm().getCanonicalName();
		String signatureMethodName = OIDTools.OID2XMLNameMap
				.getSignatureMethod(keyAlgorithm, digestAlgorithmOID);
		if (signatureMethodName == null) {
			throw new NoSuchAlgorithmException("digest algorithm oid:"
					+ digestAlgorithmOID);
		}
		return getSignatureFactory().newSignatureMethod(signatureMethodName,
				null);
	}

	protected SignatureMethod deriveSignatureMethodPSS(PSSParameterSpec pss)
			throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		String keyAlgorithm = getSignerCertificate().getPublicKey()
				.getAlgorithm();
		String digestAlgorithm = pss.getDigestAlgorithm();
		String mgf1Algorithm = pss.getMGFParameters() instanceof MGF1ParameterSpec
				? ((MGF1ParameterSpec) pss.getMGFParameters()).getDigestAlgorithm()
				: pss.getMGFAlgorithm();
		String signatureMethodName = OIDTools.OID2XMLNameMap
				.getSignatureMethod(keyAlgorithm, digestAlgorithm, mgf1Algorithm);
		return getSignatureFactory()
						.newSignatureMethod(signatureMethodName, null);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> clazz) {
		return AdapterTools.getAdapter(getSigner(), clazz,
				null);
	}

	public String getBaseUri() {
		return baseUri;
	}

	public List<IXMLSignatureContainerBuilderCallback> getCallbacks() {
		return callbacks;
	}

	/**
	 * Create and setup a DigestMethod
	 * 
	 * @param digestAlgorithmOID
	 *            <code>null</code> or the oid of the digest algorithm to use
	 *            for signature creation
	 * @return A DigestMethod based on the oid provided.
	 */
	@Override
	public DigestMethod getDigestMethod(String digestAlgorithmOID)
			throws NoSuchAlgorithmException {
		if (digestAlgorithmOID == null) {
			digestAlgorithmOID = getHashAlgorithm().getName();
		}
		String digestAlgorithm = DigestAlgorithm
						.lookupOID(digestAlgorithmOID);
		String digestMethodName = OIDTools.OID2XMLNameMap
				.getDigestMethodForOID(digestAlgorithm);
		if (digestMethodName == null) {
			throw new NoSuchAlgorithmException("digest algorithm oid:"
					+ digestAlgorithmOID);
		}
		try {
			return getSignatureFactory().newDigestMethod(digestMethodName,
					null);
		} catch (InvalidAlgorithmParameterException e) {
			throw new NoSuchAlgorithmException(e.getMessage(), e);
		}
	}

	protected List<X509Certificate> getDigestSignerCertificatePath()
			throws CertificateException {
		return Arrays.asList(CertificateTools
				.toJDKCerts(getSigner().getCertificatePath()));
	}

	protected Document getDocument() {
		return document;
	}

	public DigestAlgorithm getHashAlgorithm() {
		return hashAlgorithm;
	}

	public NamespaceMapContext getNamespaces() {
		return namespaces;
	}

	/**
	 * @return The next id of the form "obj-n"; it is not checked against the
	 *         ids already in the document.
	 */
	public String getNextUniqueId() {
		lastId++;
		return "obj-" + lastId;
	}

	public String getParentNodeCreate() {
		return parentNodeCreate;
	}

	public String getParentNodeLookup() {
		return parentNodeLookup;
	}

	private Key getPrivateKey(Provider provider) throws IOException {
		// take the key of the first alias, without a password
		try {
			KeyStore ks = KeyStore.getInstance("", provider);
			ks.load(null);
			String id = ks.aliases().nextElement();
			return ks.getKey(id, null);
		} catch (Exception e) {
			throw new IOException("cannot find token", e);
		}
	}

	public Provider getProvider() {
		if (provider == null) {
			provider = ISXMLDSigRI.INSTANCE;
		}
		return provider;
	}

	public String getSignatureElementId() {
		return signatureElementId;
	}

	public XMLSignatureFactory getSignatureFactory() {
		// the factory isn't tied to the sign process
		// so it is ok to reuse it all the way
		if (xmlSignatureFactory == null) {
			try {
				xmlSignatureFactory = XMLSignatureFactory.getInstance("DOM",
						getProvider());
			} catch (Exception e) {
				throw new IllegalStateException(e.getLocalizedMessage(), e);
			}
		}
		return xmlSignatureFactory;
	}

	public IReviewer<ISignatureEntry, IVSSignatureEntry> getSignatureReviewer() {
		return signatureReviewer;
	}

	/**
	 * The time offset (difference between system time and actual time) this
	 * code should use to calculate the real system time.
	 * 
	 * @return The signature time offset, 0 by default.
	 */
	protected long getSignatureTimeOffset() {
		return 0;
	}

	public String getSignatureValueId() {
		return signatureValueId;
	}

	public ISigner getSigner() {
		return signer;
	}

	protected IX509PublicKeyCertificate getSignerCertificate() {
		return getSignerCertificatePath()[0];
	}

	protected IX509PublicKeyCertificate[] getSignerCertificatePath() {
		return getSigner().getCertificatePath();
	}

	public List<ISignatureTarget> getTargets() {
		return targets;
	}

	@PostConstruct
	public void prepare() {
		if (StringTools.isEmpty(getSignatureElementId())) {
			setSignatureElementId(DOMTools.createId("signature"));
		}
	}

	private void removeSignatureElementInsertListener() {
		if (getDocument() instanceof EventTarget
				&& (signatureElementInsertListener != null)) {
			((EventTarget) getDocument())
							.removeEventListener("DOMNodeInserted",
									signatureElementInsertListener, true);
		}
	}

	protected void reviewSignature(XMLSignatureContainer signatureContainer)
			throws GeneralSecurityException {
		if (getSignatureReviewer() == null) {
			return;
		}
		XMLSignatureEntry entry = signatureContainer.getEntry(signatureElement);
		if (null == entry) {
			return;
		}
		Log.log(Level.DEBUG, "Reviewing signature.");
		IVSSignatureEntry vsEntry = getSignatureReviewer().review(entry, null,
						new ValidationParameters());
		Log.log(Level.DEBUG, "Signature review result: {}", vsEntry
				.getState());
		final StringBuilder sb = new StringBuilder();
		for (IValidationMessage vsMessage : vsEntry.getMessages()) {
			if (vsMessage.isInfo()) {
				sb.append("INFO: ").append(vsMessage.getText());
			} else if (vsMessage.isWarning()) {
				sb.append("WARNING: ").append(vsMessage.getText());
			} else if (vsMessage.isError()) {
				sb.append("ERROR: ").append(vsMessage.getText());
			}
			sb.append(StringTools.LS);
		}
		Log.log(Level.DEBUG, sb.toString());
		if (vsEntry.isInvalid()) {
			throw new GeneralSecurityException(
					"Signature review failed:" + StringTools.LS +
							sb.toString());
		}
	}

	/**
	 * If we detect a problem with the signature after its creation we remove
	 * the signature element from the document.
	 */
	protected void rollbackSignatureElement() {
		if (signatureElement != null) {
			signatureElement.getParentNode()
					.removeChild(signatureElement);
			signatureElement = null;
		}
	}

	public void setBaseUri(String baseUri) {
		this.baseUri = baseUri;
	}

	public void setHashAlgorithm(DigestAlgorithm hashAlgorithm) {
		if (hashAlgorithm == null) {
			return;
		}
		this.hashAlgorithm = hashAlgorithm;
	}

	public void setNamespaces(Map<String, String> namespaces) {
		this.namespaces = new NamespaceMapContext(namespaces);
	}

	/**
	 * Whenever the parent node does not yet exist in the document this can be
	 * used to specify how to create it. Names are separated by "/" to mark
	 * containment. The elements are created below the document element (or as
	 * the document element if there is none). A name with a prefix ("ns:name")
	 * is resolved using the namespace map.
	 * 
	 * @param parentNodeCreate
	 */
	public void setParentNodeCreate(String parentNodeCreate) {
		this.parentNodeCreate = parentNodeCreate;
	}

	/**
	 * To determine where to link the signature element to the instance
	 * document, an xpath can be defined.
	 * <p>
	 * If neither this nor a creation path is set, the document element is used
	 * as parent.
	 * 
	 * @param parentNodeLookup
	 */
	public void setParentNodeLookup(String parentNodeLookup) {
		this.parentNodeLookup = parentNodeLookup;
	}

	public void setProvider(Provider provider) {
		this.provider = provider;
	}

	@Override
	public void setSignatureElementId(String signatureElementId) {
		this.signatureElementId = signatureElementId;
	}

	public void setSignatureFactory(XMLSignatureFactory signatureFactory) {
		this.xmlSignatureFactory = signatureFactory;
	}

	public void setSignatureReviewer(
			IReviewer<ISignatureEntry, IVSSignatureEntry> signatureReviewer) {
		this.signatureReviewer = signatureReviewer;
	}

	public void setSignatureValueId(String signatureValueId) {
		this.signatureValueId = signatureValueId;
	}

	/**
	 * Add the signature as specified in this configuration to the (xml)
	 * document.
	 *
	 * The signature returned does not have to match in any way the signature
	 * element inserted in the document (e.g. if there is a reformatting of the
	 * signature element).
	 *
	 * If signing fails, an already inserted signature element is removed
	 * again.
	 *
	 * @return A signature object representing the signature element inserted.
	 * @throws XMLSignerException
	 */
	@Override
	synchronized public XMLSignatureContainer sign(Document document)
			throws XMLSignerException {
		this.document = document;
		this.xmlObjects = new ArrayList<XMLObject>();
		this.signatureElement = null;
		try {
			Element parentNode = createParentNode(document);

			addSignatureElementInsertListener();

			getSigner().setHashAlgorithmName(
							getHashAlgorithm().getCanonicalName());
			DOMSignContext signContext = createSignContext(parentNode,
							new WrappedSignerProvider(getSigner()));
			// callbacks are called before the namespace prefixes are added
			for (IXMLSignatureContainerBuilderCallback callback : getCallbacks()) {
				callback.beforeSign(this, signContext);
			}
			for (Map.Entry<String, String> e : getNamespaces().entrySet()) {
				signContext.putNamespacePrefix(e.getValue(), e.getKey());
			}

			List<Reference> references = createReferences(signContext);
			SignatureMethod signatureMethod = createSignatureMethod(signContext);
			SignedInfo signedInfo = createSignedInfo(signContext, references,
					signatureMethod);
			KeyInfo keyInfo = createKeyInfo(signContext);

			XMLSignature signature = getSignatureFactory()
							.newXMLSignature(signedInfo, keyInfo, xmlObjects,
									getSignatureElementId(),
									getSignatureValueId());

			// THIS is the part where we get the signature into the document
			// now
			signature.sign(signContext);

			for (IXMLSignatureContainerBuilderCallback callback : getCallbacks()) {
				callback.afterSign(this, signContext, signatureElement);
			}

			final XMLSignatureContainer signatureContainer = XMLSignatureContainer
					.createXMLSignatureContainer(document);
			reviewSignature(signatureContainer);
			return signatureContainer;
		} catch (Exception e) {
			rollbackSignatureElement();
			throw new XMLSignerException(e.getLocalizedMessage(), e);
		} finally {
			removeSignatureElementInsertListener();
		}
	}
}
