/*
 * Produces a signed copy of a PDF by appending a CMS signature in a PDFBox incremental save.
 * basicSign first gets the source bytes: it saves a changed document to the destination and
 * rereads it, or reads the unchanged original. It passes them to signPDF, which fills a
 * PDSignature from the args, prepares the target field and registers a callback; during the save,
 * PDFBox calls back into createCMS with the bytes to cover. createCMS builds a detached CMS around
 * the digest signer's value and optionally adds a signature timestamp. getFieldReference,
 * prepareField, nameField and createVisualSignatureTemplate map the field arg to an existing empty
 * field, a new visible named field, or PDFBox's own invisible field.
 */
package com.rentatix.security.method.pdf.signing;

import com.rentatix.security.document.signing.DeviceBasedDocumentSigner;
import com.rentatix.security.document.signing.DocumentSignerException;
import com.rentatix.security.document.signing.SameDocumentLocatorStrategy;
import com.rentatix.security.document.signing.SignatureLocatorCreationStrategy;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.design.widget.NewFieldReference;
import de.obvara.pdf.pd.MDPPermission;
import de.obvara.pdf.signature.verification.PDFSignatureContainer;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.timestamp.ITimestampResponse;
import de.obvara.security.app.timestamp.PlainTimestampRequest;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.timestamp.device.TimestampTools;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.awt.geom.Rectangle2D;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureInterface;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * Signs a PDF document with an embedded CMS signature in an incremental update (PDFBox writes
 * the update, BouncyCastle builds the CMS, the digest signer creates the signature value). Args:
 * <code>reason</code>, <code>location</code>, <code>contactInfo</code>, <code>subFilter</code>
 * (ETSI.CAdES.detached by default, or adbe.pkcs7.detached), <code>certificationSignature</code>
 * with <code>certificationPermission</code> (DocMDP level 1-3), <code>timestampDevice</code> (a
 * signature timestamp), <code>destination</code> (else the document is signed in place). The new
 * signature fills the field of arg <code>field</code> (an existing empty signature field, or a new
 * visible field with a caption), else a new invisible field.
 */
public class PDFDocumentSigner extends DeviceBasedDocumentSigner {

	public static final String ARG_CERTIFICATION = "certificationSignature"; //$NON-NLS-1$

	public static final String ARG_CERTIFICATIONPERMISSION = "certificationPermission"; //$NON-NLS-1$

	public static final String ARG_CONTACTINFO = "contactInfo"; //$NON-NLS-1$

	public static final String ARG_FIELD = "field"; //$NON-NLS-1$

	public static final String ARG_LOCATION = "location"; //$NON-NLS-1$

	public static final String ARG_REASON = "reason"; //$NON-NLS-1$

	public static final String ARG_SIGNATURESIZE = "signatureSize"; //$NON-NLS-1$

	public static final String ARG_SUBFILTER = "subFilter"; //$NON-NLS-1$

	public static final String SUBFILTER_CADES = "ETSI.CAdES.detached"; //$NON-NLS-1$

	/**
	 * The signature field the args name (arg <code>field</code>: a field reference or its
	 * description), <code>null</code> if none.
	 */
	public static IFieldReference getFieldReference(IArgs args) throws ConversionException {
		// Without defaults, a description given as args is converted exactly as it stands.
		return getFieldReference(args, null);
	}

	/**
	 * The signature field the args name; a description given as args is completed by
	 * <code>defaults</code> before it is converted.
	 */
	public static IFieldReference getFieldReference(IArgs args, Map<String, Object> defaults)
			throws ConversionException {
		Object field = args.get(ARG_FIELD);
		if (field == null) {
			return null;
		}
		if (field instanceof IFieldReference) {
			return (IFieldReference) field;
		}
		// The description is copied so the caller's args stay unchanged, and keys it already
		// defines win over defaults: defaults {a: 1, b: 2} with description {b: 3} become {a: 1,
		// b: 3}.
		if (field instanceof IArgs && defaults != null) {
			IArgs description = ((IArgs) field).copy();
			for (Map.Entry<String, Object> entry : defaults.entrySet()) {
				if (!description.isDefined(entry.getKey())) {
					description.put(entry.getKey(), entry.getValue());
				}
			}
			field = description;
		}
		// Any other value, including args when no defaults are given, goes to the converter
		// registry, which throws ConversionException if it cannot produce a field reference.
		return ConverterRegistry.get().convert(field, IFieldReference.class);
	}

	public PDFDocumentSigner(IFactory<?> factory, IDocument document) {
		super(factory, document);
	}

	/**
	 * Add the signature time stamp (RFC 3161) over the signature value to the signer info.
	 */
	protected CMSSignedData addSignatureTimestamp(CMSSignedData signedData, ITimestampCreator creator)
			throws Exception {
		List<SignerInformation> signers = new ArrayList<SignerInformation>();
		// Each signer info gets its own token. The timestamp imprint is a digest, made with the
		// document digester's algorithm, of that signer's signature value rather than of the
		// document.
		for (SignerInformation signer : signedData.getSignerInfos().getSigners()) {
			IDigester digester = DigestTools.createDigester(getDigester().getAlgorithmName());
			IDigest digest = digester.digest(signer.getSignature());
			ITimestampResponse response = creator.createTimestamp(new PlainTimestampRequest(digest));
			TimeStampToken token = toToken(response.getEncoded());
			ASN1EncodableVector vector = new ASN1EncodableVector();
			// Existing unsigned attributes are kept, and the token attribute is appended after
			// them.
			if (signer.getUnsignedAttributes() != null) {
				vector = signer.getUnsignedAttributes().toASN1EncodableVector();
			}
			vector.add(new Attribute(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, new DERSet(ASN1Primitive
					.fromByteArray(token.getEncoded()))));
			// replaceUnsignedAttributes returns a new signer info. Unsigned attributes are outside
			// the signed data, so the signature value stays valid.
			signers.add(SignerInformation.replaceUnsignedAttributes(signer, new AttributeTable(vector)));
		}
		return CMSSignedData.replaceSigners(signedData, new SignerInformationStore(signers));
	}

	/**
	 * Add the signature time stamp of the timestamp device, if there is one.
	 */
	protected CMSSignedData addSignatureTimestamp(CMSSignedData signedData) throws Exception {
		Object timestampDevice = getTimestampDevice();
		if (timestampDevice != null) {
			// No device, or a device that yields no timestamp creator, returns the CMS unchanged.
			ITimestampCreator creator = TimestampTools.createTimestampCreator(timestampDevice);
			if (creator != null) {
				return addSignatureTimestamp(signedData, creator);
			}
		}
		return signedData;
	}

	@Override
	protected ISignatureContainer basicSign() throws Exception {
		ILocator destination = createDestinationLocator();
		byte[] source;
		// A changed document is saved to the destination first and that saved file is signed, so
		// the edits are covered. Otherwise the original file is read after
		// checkSignedDocumentConsistency has run.
		if (getDocument().isChanged()) {
			saveDocument(destination);
			source = read(destination);
		} else {
			checkSignedDocumentConsistency();
			source = read(getDocument().getLocator());
		}
		byte[] signed = signPDF(source);
		// The whole signed PDF overwrites the destination. If the destination is the source
		// location, the source was already read fully into memory.
		OutputStream out = destination.getOutputStream();
		try {
			out.write(signed);
		} finally {
			StreamTools.close(out);
		}
		// The container is built by parsing the file just written, not from the bytes in memory.
		return createSignatureContainer(destination);
	}

	/**
	 * The detached CMS signature of the PDF byte ranges: made here from the signature value of a
	 * basic signer, or by a signer of a higher level itself (e.g. Gears) for their digest; either
	 * gets the signature time stamp of the timestamp device.
	 */
	protected byte[] createCMS(byte[] content) throws Exception {
		final ISigner signer = getDigestSigner();
		// signPrepare runs before isBasic, the certificate path or sign are queried.
		signer.signPrepare();
		// A non-basic signer returns a complete encoded CMS for the content digest; only the
		// timestamp is added here.
		if (!signer.isBasic()) {
			return addSignatureTimestamp(new CMSSignedData(signer.sign(getDigester().digest(content)
					.getEncoded()))).getEncoded();
		}
		IX509PublicKeyCertificate[] path = signer.getCertificatePath();
		// path[0] is the signer's own certificate. Its key algorithm picks the signature
		// algorithm, and it identifies the signer in the CMS.
		if (path == null || path.length == 0) {
			throw new DocumentSignerException(PACKAGE.Messages.getString("PDFDocumentSigner.ErrorNoCertificate")); //$NON-NLS-1$
		}
		final String hashName = getDigester().getAlgorithmName();
		String keyAlgorithm = path[0].getPublicKey().getAlgorithm();
		// For example, if canonicalName yields "SHA-256" and the key is RSA, the name is
		// "SHA256withRSA"; an EC key yields "SHA256withECDSA".
		String signatureAlgorithm = DigestTools.canonicalName(hashName).replace("-", "") + "with" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ ("EC".equalsIgnoreCase(keyAlgorithm) ? "ECDSA" : keyAlgorithm); //$NON-NLS-1$ //$NON-NLS-2$
		final AlgorithmIdentifier signatureAlgorithmId = new DefaultSignatureAlgorithmIdentifierFinder()
				.find(signatureAlgorithm);
		// BouncyCastle writes the DER-encoded signed attributes to getOutputStream and then calls
		// getSignature. This signer hashes those bytes itself and passes only the digest to the
		// device signer. The buffer belongs to this one instance, which createCMS creates anew for
		// each signature.
		ContentSigner contentSigner = new ContentSigner() {
			private final ByteArrayOutputStream signedAttributes = new ByteArrayOutputStream();

			@Override
			public AlgorithmIdentifier getAlgorithmIdentifier() {
				return signatureAlgorithmId;
			}

			@Override
			public OutputStream getOutputStream() {
				return signedAttributes;
			}

			@Override
			public byte[] getSignature() {
				try {
					IDigest digest = DigestTools.createDigester(hashName).digest(signedAttributes.toByteArray());
					return signer.sign(digest.getEncoded());
				} catch (Exception e) {
					// getSignature cannot throw checked exceptions, so failures are wrapped
					// unchecked; signPDF's callback turns them into an IOException for PDFBox.
					throw new IllegalStateException(e.getLocalizedMessage(), e);
				}
			}
		};
		X509CertificateHolder signerCertificate = new X509CertificateHolder(path[0].getEncoded());
		List<X509CertificateHolder> certificates = new ArrayList<X509CertificateHolder>();
		// The whole path, including the signer certificate, is embedded so verifiers can build the
		// chain.
		for (IX509PublicKeyCertificate certificate : path) {
			certificates.add(new X509CertificateHolder(certificate.getEncoded()));
		}
		// The digest calculator provider computes the message-digest signed attribute over the
		// content.
		SignerInfoGeneratorBuilder builder = new SignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder()
				.build());
		// For CAdES, a signing-certificate-v2 attribute carries the SHA-256 hash of the signer
		// certificate. The default table generator adds its standard attributes, such as content
		// type and message digest, beside it.
		if (SUBFILTER_CADES.equals(getSubFilter())) {
			byte[] certHash = MessageDigest.getInstance("SHA-256").digest(path[0].getEncoded()); //$NON-NLS-1$
			Attribute signingCertificate = new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2, new DERSet(
					new SigningCertificateV2(new ESSCertIDv2(certHash))));
			builder.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(
					signingCertificate)));
		}
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(builder.build(contentSigner, signerCertificate));
		generator.addCertificates(new org.bouncycastle.util.CollectionStore<X509CertificateHolder>(certificates));
		// false makes the CMS detached: the content is not encapsulated, because the covered bytes
		// stay in the PDF itself.
		return addSignatureTimestamp(generator.generate(new CMSProcessableByteArray(content), false)).getEncoded();
	}

	/**
	 * The signature container of the signed PDF at <code>locator</code>.
	 */
	protected ISignatureContainer createSignatureContainer(ILocator locator) throws IOException {
		de.obvara.pdf.pd.PDDocument signed = de.obvara.pdf.pd.PDDocument.createFromLocator(locator);
		return PDFSignatureContainer.createSignatureContainer(signed);
	}

	/**
	 * Without arg <code>destination</code>, a locator template whose
	 * <code>changeOutputLocator</code> is set (arg <code>locaterTemplate</code>, from the wizard's
	 * preferences) names the signed file, e.g.
	 * <code>${file.path}/${file.basename}_signed.${file.extension}</code>.
	 */
	@Override
	public ILocator createDestinationLocator() throws DocumentSignerException {
		// The dotted key reads a value nested in the locaterTemplate args.
		String template = ArgTools.getString(getArgs(), "locaterTemplate.locator", null); //$NON-NLS-1$
		// An explicit destination, a missing template or source locator, or an unset
		// changeOutputLocator flag all fall back to the inherited destination.
		if (getArgs().get(ARG_DESTINATION) != null || template == null || getDocument().getLocator() == null
				|| !ArgTools.getBool(getArgs(), "locaterTemplate.changeOutputLocator", false)) { //$NON-NLS-1$
			return super.createDestinationLocator();
		}
		File file = new File(getDocument().getLocator().getFullName()).getAbsoluteFile();
		IArgs names = Args.create();
		// With a source file /docs/a.pdf, name is a.pdf and path is /docs; the template reaches
		// these values as ${file.name}, ${file.path} and so on.
		names.put("name", file.getName()); //$NON-NLS-1$
		names.put("basename", FileTools.getBaseName(file)); //$NON-NLS-1$
		names.put("extension", FileTools.getExtension(file)); //$NON-NLS-1$
		names.put("path", file.getParent()); //$NON-NLS-1$
		try {
			// the preferences page's default template separates with a backslash
			return new FileLocator(String.valueOf(TemplateEvaluator.get().evaluate(template,
					Args.createNamed("file", names))).replace('\\', '/')); //$NON-NLS-1$
		} catch (EvaluationException e) {
			throw new DocumentSignerException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	protected SignatureLocatorCreationStrategy getLocatorCreationStrategy() {
		return new SameDocumentLocatorStrategy();
	}

	protected String getSubFilter() {
		// Any other value is written verbatim as the PDF SubFilter; only the CAdES value adds the
		// signing-certificate attribute in createCMS.
		return ArgTools.getString(getArgs(), ARG_SUBFILTER, SUBFILTER_CADES);
	}

	protected byte[] read(ILocator locator) throws IOException {
		InputStream in = locator.getInputStream();
		try {
			return StreamTools.toByteArray(in);
		} finally {
			StreamTools.close(in);
		}
	}

	/**
	 * Make <code>signature</code> a certification signature with the DocMDP
	 * <code>permission</code> (1 no changes, 2 form filling and signing, 3 also annotations).
	 */
	protected void setMDPPermission(org.apache.pdfbox.pdmodel.PDDocument doc, PDSignature signature, int permission) {
		// Builds a /Reference array holding one SigRef with the DocMDP transform, whose parameters
		// carry P (the permission) and V 1.2. The catalog's /Perms /DocMDP then points at this
		// signature dictionary, which marks it as the certification signature.
		COSDictionary sigDict = signature.getCOSObject();
		COSDictionary transformParameters = new COSDictionary();
		transformParameters.setItem(COSName.TYPE, COSName.getPDFName("TransformParams")); //$NON-NLS-1$
		transformParameters.setInt(COSName.P, permission);
		transformParameters.setName(COSName.V, "1.2"); //$NON-NLS-1$
		COSDictionary reference = new COSDictionary();
		reference.setItem(COSName.TYPE, COSName.getPDFName("SigRef")); //$NON-NLS-1$
		reference.setItem(COSName.getPDFName("TransformMethod"), COSName.DOCMDP); //$NON-NLS-1$
		reference.setItem(COSName.DIGEST_METHOD, COSName.getPDFName("SHA1")); //$NON-NLS-1$
		reference.setItem(COSName.getPDFName("TransformParams"), transformParameters); //$NON-NLS-1$
		COSArray references = new COSArray();
		references.add(reference);
		sigDict.setItem(COSName.getPDFName("Reference"), references); //$NON-NLS-1$
		COSDictionary permissions = new COSDictionary();
		permissions.setItem(COSName.DOCMDP, signature);
		// Setting /Perms replaces any /Perms dictionary the catalog had before.
		doc.getDocumentCatalog().getCOSObject().setItem(COSName.PERMS, permissions);
	}

	/**
	 * The PDF <code>source</code> with the new signature appended as incremental update.
	 */
	protected byte[] signPDF(byte[] source) throws Exception {
		// Both the document and the options are closed only in the finally block. The options must
		// stay open until saveIncremental, because the save still reads the visual template.
		org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.pdmodel.PDDocument.load(source);
		SignatureOptions options = new SignatureOptions();
		try {
			// Checked before the new signature is added, because a certification signature must be
			// the first in the document.
			boolean hasSignatures = !doc.getSignatureDictionaries().isEmpty();
			PDSignature signature = new PDSignature();
			signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
			signature.setSubFilter(COSName.getPDFName(getSubFilter()));
			// Only the certificate subject names the signer. An empty path leaves the name unset,
			// and getCaption then shows an empty name.
			IX509PublicKeyCertificate[] path = getDigestSigner().getCertificatePath();
			if (path != null && path.length > 0) {
				signature.setName(CertificateTools.getSubjectLabel(path[0]));
			}
			signature.setReason(ArgTools.getString(getArgs(), ARG_REASON, null));
			signature.setLocation(ArgTools.getString(getArgs(), ARG_LOCATION, null));
			signature.setContactInfo(ArgTools.getString(getArgs(), ARG_CONTACTINFO, null));
			// This time becomes the signature's /M entry and appears in the default caption.
			signature.setSignDate(Calendar.getInstance());
			if (ArgTools.getBool(getArgs(), ARG_CERTIFICATION, false)) {
				if (hasSignatures) {
					throw new DocumentSignerException(PACKAGE.Messages
							.getString("PDFDocumentSigner.ErrorCertificationNotFirst")); //$NON-NLS-1$
				}
				// The permission defaults to the FillAndSign level; the value is not range-checked
				// here.
				setMDPPermission(doc, signature, ArgTools.getInt(getArgs(), ARG_CERTIFICATIONPERMISSION,
						MDPPermission.FillAndSign.getValue()));
			}
			// 0x8000 bytes (32768) are reserved for the signature contents; the CMS from
			// createCMS, timestamp included, has to fit into that space.
			options.setPreferredSignatureSize(ArgTools.getInt(getArgs(), ARG_SIGNATURESIZE, 0x8000));
			// Must run before addSignature, which reads the visual template and page from the
			// options. For an existing field, it sets /V so PDFBox finds the field holding this
			// signature dictionary.
			String fieldName = prepareField(doc, signature, options);
			// PDFBox calls this during saveIncremental with the bytes of the signed byte ranges,
			// that is, the whole file except the contents placeholder.
			doc.addSignature(signature, new SignatureInterface() {
				@Override
				public byte[] sign(InputStream content) throws IOException {
					try {
						return createCMS(StreamTools.toByteArray(content));
					} catch (IOException e) {
						throw e;
					} catch (Exception e) {
						throw new IOException(e.getLocalizedMessage(), e);
					}
				}
			}, options);
			// Runs after addSignature, because a new field exists only once PDFBox has created it.
			nameField(doc, signature, fieldName);
			// The initial capacity is the source length plus 64 KiB, an estimate for the appended
			// update.
			ByteArrayOutputStream out = new ByteArrayOutputStream(source.length + 0x10000);
			// An incremental save appends after the original bytes, so earlier signatures over
			// those bytes stay intact.
			doc.saveIncremental(out);
			return out.toByteArray();
		} finally {
			options.close();
			doc.close();
		}
	}

	/**
	 * The caption of a new visible field: the decorator's text (arg <code>decorator</code>), else
	 * signer and date.
	 */
	protected String getCaption(PDSignature signature) {
		// Reads the decorator spec that DecoratorSelectionWizard stores under its role; the
		// caption text comes from that spec's args.
		InstanceSpec<?> decorator = InstanceSpec.get(getArgs(), DecoratorSelectionWizard.ROLE_DECORATOR, Object.class,
				null);
		String text = decorator == null || decorator.getArgs() == null ? null : ArgTools.getString(decorator.getArgs(),
				CommonSignatureDecorator.ARG_TEXT, null);
		// Blank or whitespace-only text falls back to the signer name and date, formatted with the
		// default locale's date-time format.
		if (text != null && !text.trim().isEmpty()) {
			return text;
		}
		return PACKAGE.Messages.getString("PDFDocumentSigner.Caption", signature.getName() == null ? "" : signature //$NON-NLS-1$ //$NON-NLS-2$
				.getName(), DateFormat.getDateTimeInstance().format(signature.getSignDate().getTime()));
	}

	/**
	 * Put the signature into the field of arg <code>field</code>: an existing empty signature
	 * field is filled; a new visible field gets a widget with a caption; else a new invisible
	 * field is created. Returns the name a new field is to get, <code>null</code> for none.
	 */
	protected String prepareField(org.apache.pdfbox.pdmodel.PDDocument doc, PDSignature signature,
			SignatureOptions options) throws Exception {
		IFieldReference field;
		try {
			field = getFieldReference(getArgs());
		} catch (ConversionException e) {
			throw new DocumentSignerException(e.getLocalizedMessage(), e);
		}
		// Without a field arg, PDFBox creates its own invisible field with its default name.
		if (field == null) {
			return null;
		}
		// An existing field must be an unsigned signature field. Its /V is pointed at the new
		// signature so PDFBox fills it, and null is returned so its name stays.
		if (!field.isNew()) {
			PDAcroForm form = doc.getDocumentCatalog().getAcroForm();
			PDField pdField = form == null ? null : form.getField(field.getName());
			if (!(pdField instanceof PDSignatureField)) {
				throw new DocumentSignerException(PACKAGE.Messages.getString("PDFDocumentSigner.ErrorNoField", field //$NON-NLS-1$
						.getName()));
			}
			if (((PDSignatureField) pdField).getSignature() != null) {
				throw new DocumentSignerException(PACKAGE.Messages.getString("PDFDocumentSigner.ErrorFieldSigned", field //$NON-NLS-1$
						.getName()));
			}
			pdField.getCOSObject().setItem(COSName.V, signature);
			return null;
		}
		// Any other new field, invisible or not a NewFieldReference, only gets its name; PDFBox
		// then creates an invisible field.
		if (field instanceof NewFieldReference && field.isVisible()) {
			NewFieldReference newField = (NewFieldReference) field;
			int pageIndex = 0;
			if (newField.getPageSelector() != null) {
				// The first selected page is used; a missing selector or an empty selection uses
				// page 0.
				int[] pages = newField.getPageSelector().getPageIndices(doc.getNumberOfPages());
				if (pages != null && pages.length > 0) {
					pageIndex = pages[0];
				}
			}
			Rectangle2D rect = newField.getRect();
			// The rectangle's x and y become the lower-left corner of the PDRectangle, in the
			// page's user space.
			options.setVisualSignature(createVisualSignatureTemplate(doc, pageIndex, new PDRectangle((float) rect
					.getX(), (float) rect.getY(), (float) rect.getWidth(), (float) rect.getHeight()), getCaption(signature), newField.getName()));
			options.setPage(pageIndex);
		}
		// This name is applied later by nameField, once addSignature has created the field.
		return field.getName();
	}

	/**
	 * Give the new field holding <code>signature</code> the name <code>fieldName</code>: PDFBox
	 * names a field it creates "SignatureN". A name taken already, or none, leaves PDFBox's.
	 */
	protected void nameField(org.apache.pdfbox.pdmodel.PDDocument doc, PDSignature signature, String fieldName) {
		PDAcroForm form = doc.getDocumentCatalog().getAcroForm();
		// Names containing '.' are left out because dots separate partial names in a qualified
		// field name. A name already in use is left out so two fields cannot share it.
		if (fieldName == null || fieldName.isEmpty() || fieldName.indexOf('.') >= 0 || form == null
				|| form.getField(fieldName) != null) {
			return;
		}
		// Compares by identity to find the field whose /V is this exact signature dictionary.
		for (PDField pdField : form.getFieldTree()) {
			if (pdField instanceof PDSignatureField
					&& pdField.getCOSObject().getDictionaryObject(COSName.V) == signature.getCOSObject()) {
				pdField.setPartialName(fieldName);
				return;
			}
		}
	}

	/**
	 * A one page PDF holding the signature field with its widget and appearance (border and
	 * caption), as PDFBox takes visible signatures.
	 */
	protected InputStream createVisualSignatureTemplate(org.apache.pdfbox.pdmodel.PDDocument source, int pageIndex,
			PDRectangle rect, String caption, String fieldName) throws IOException {
		try (org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument()) {
			// The template page copies the target page's media box so the field rectangle means
			// the same there.
			PDPage page = new PDPage(source.getPage(pageIndex).getMediaBox());
			doc.addPage(page);
			PDAcroForm form = new PDAcroForm(doc);
			doc.getDocumentCatalog().setAcroForm(form);
			PDSignatureField field = new PDSignatureField(form);
			if (fieldName != null) {
				field.setPartialName(fieldName);
			}
			PDAnnotationWidget widget = field.getWidgets().get(0);
			// Sets the form's SignaturesExist and AppendOnly flags, marking that the document
			// holds signatures.
			form.setSignaturesExist(true);
			form.setAppendOnly(true);
			form.getCOSObject().setDirect(true);
			form.getFields().add(field);
			widget.setRectangle(rect);
			PDStream stream = new PDStream(doc);
			PDFormXObject xobject = new PDFormXObject(stream);
			xobject.setResources(new PDResources());
			xobject.setFormType(1);
			// The BBox starts at 0,0 with the field's size, so the appearance is drawn in
			// coordinates local to the field.
			xobject.setBBox(new PDRectangle(rect.getWidth(), rect.getHeight()));
			PDAppearanceDictionary appearance = new PDAppearanceDictionary();
			appearance.getCOSObject().setDirect(true);
			PDAppearanceStream appearanceStream = new PDAppearanceStream(xobject.getCOSObject());
			appearance.setNormalAppearance(appearanceStream);
			widget.setAppearance(appearance);
			try (PDPageContentStream cs = new PDPageContentStream(doc, appearanceStream)) {
				cs.setLineWidth(1);
				// The rectangle is inset by half the line width, so the 1-point stroke stays
				// inside the BBox.
				cs.addRect(0.5f, 0.5f, rect.getWidth() - 1, rect.getHeight() - 1);
				cs.stroke();
				String[] lines = caption.split("\\r?\\n"); //$NON-NLS-1$
				// The size is clamped to 4..10 points. Height 50 with 2 lines gives 46/2.4 = 19.2,
				// so 10; height 20 with 3 lines gives 16/3.6 ≈ 4.44; height 10 with 3 lines gives
				// 1.67, so 4.
				float size = Math.max(4, Math.min(10, (rect.getHeight() - 4) / (lines.length * 1.2f)));
				cs.beginText();
				cs.setFont(PDType1Font.HELVETICA, size);
				// The first baseline sits 3 points from the left and one font size plus 2 points
				// below the top edge.
				cs.newLineAtOffset(3, rect.getHeight() - 2 - size);
				for (String line : lines) {
					// Standard Helvetica cannot encode every character, and showText would throw;
					// encodable replaces those characters first.
					cs.showText(encodable(PDType1Font.HELVETICA, line));
					// The offset is relative to the start of the current line, so lines step down
					// by a leading of 1.2 × size.
					cs.newLineAtOffset(0, -size * 1.2f);
				}
				cs.endText();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			// The template is returned as bytes in memory, so the document can close at the end of
			// the try.
			return new ByteArrayInputStream(out.toByteArray());
		}
	}

	/**
	 * The <code>text</code> with each character that <code>font</code> cannot encode replaced by '?'.
	 */
	private static String encodable(PDType1Font font, String text) throws IOException {
		StringBuilder result = new StringBuilder(text.length());
		// Steps one code point at a time, so a surrogate pair becomes a single '?' rather than
		// two.
		for (int i = 0; i < text.length();) {
			int codePoint = text.codePointAt(i);
			String character = new String(Character.toChars(codePoint));
			try {
				font.encode(character);
				result.append(character);
			} catch (IllegalArgumentException e) {
				result.append('?');
			}
			i += Character.charCount(codePoint);
		}
		return result.toString();
	}

	/**
	 * The time stamp token of an RFC 3161 response (or of a bare token).
	 */
	protected TimeStampToken toToken(byte[] encoded) throws Exception {
		try {
			// Tries a full RFC 3161 response first. A response without a token throws the
			// IOException below, which the catch does not handle, so it propagates. Input that
			// does not parse as a response is read as a bare token in CMS SignedData.
			TimeStampResponse response = new TimeStampResponse(encoded);
			if (response.getTimeStampToken() != null) {
				return response.getTimeStampToken();
			}
			throw new IOException("timestamp refused: " + response.getStatusString()); //$NON-NLS-1$
		} catch (org.bouncycastle.tsp.TSPException | IllegalArgumentException | ClassCastException e) {
			return new TimeStampToken(new CMSSignedData(encoded));
		}
	}
}
