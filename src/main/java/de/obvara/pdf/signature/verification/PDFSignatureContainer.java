/*
 * Presents a PDF document as a signature container with one entry per signed signature field.
 * createSignatureContainer caches one instance per document as a document attribute. getEntries
 * builds the entry list lazily from the signed fields and rebuilds it when the field count
 * changes, reusing existing entries keyed by their PDSignature. createEntry turns each signature
 * into either a timestamp entry or a signature entry. A listener added at construction forwards
 * changes of the document's "locator" attribute to locatorChanged until disarm removes it.
 */
package de.obvara.pdf.signature.verification;

import de.obvara.pdf.pd.MDPPermission;
import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.pdf.pd.PDSignatureReference;
import de.obvara.pdf.pd.PDTransformMethod;
import de.obvara.pdf.signature.common.PDSignatureByteRange;
import de.obvara.pdf.signature.common.PDSignatureTools;
import de.obvara.security.app.validation.ISignatureContainerValidatorFactory;
import de.obvara.security.method.pkcs7.timestamp.TimestampToken;
import de.obvara.security.method.pkcs7.timestamp.TimestampTokenContainer;
import de.obvara.security.signature.AbstractSignatureContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.UnknownSignatureContainer;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.wrapper.AttributeChangeListener;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/*
 * A wrapper object around an arbitrary PDF document for handling of
 * ISignatureEntry objects.
 */
public class PDFSignatureContainer extends AbstractSignatureContainer {

	/**
	 * Attribute for storing a singleton instance of PDFSignatureContainer on a
	 * document.
	 */
	private static final Object ATTR_SIGNATURE_CONTAINER = new Object();

	private static final int DEFAULT_PERMISSIONS = 3;
	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Looks up the container stored on doc under the private key object and creates and stores one
	 * on the first call. Later calls for the same document return that instance, so its entry
	 * cache and listener are shared.
	 */
	public static PDFSignatureContainer createSignatureContainer(PDDocument doc) {
		PDFSignatureContainer container = (PDFSignatureContainer) doc.getAttribute(ATTR_SIGNATURE_CONTAINER);
		if (container == null) {
			container = new PDFSignatureContainer(doc);
			doc.setAttribute(ATTR_SIGNATURE_CONTAINER, container);
		}
		return container;
	}

	/**
	 * A listener to handle locator changes properly
	 */
	private AttributeChangeListener listenLocatorChanged = new AttributeChangeListener("locator") {

		@Override
		public void handleAttributeChange(AttributeChangedEvent event) {
			locatorChanged((ILocator) event.getOldValue(), (ILocator) event.getNewValue());
		}
	};

	/**
	 * A lazy collecting list of entries
	 */
	private List<PDFSignatureContainerEntry> entries;

	protected PDFSignatureContainer(PDDocument doc) {
		super(doc);
		// Registers the locator listener during construction so locator changes are seen from the
		// start; disarm removes the same listener instance.
		arm();
	}

	protected void arm() {
		getDoc().cosGetDoc().stGetDoc().addNotificationListener(AttributeChangedEvent.ID, listenLocatorChanged);
	}

	/**
	 * Walks the signed fields in order and reuses an entry from entriesMap when its PDSignature
	 * matches, creating one otherwise. A field whose signature yields no entry is dropped, so the
	 * result can be shorter than signedFields.
	 */
	protected List<PDFSignatureContainerEntry> collectEntries(List<PDAFSignatureField> signedFields,
			Map<PDSignature, PDFSignatureContainerEntry> entriesMap) {
		List<PDFSignatureContainerEntry> entries = new ArrayList<PDFSignatureContainerEntry>(signedFields.size());
		for (PDAFSignatureField field : signedFields) {
			PDSignature pdSignature = field.getSignature();
			PDFSignatureContainerEntry entry = entriesMap.get(pdSignature);
			if (entry == null) {
				entry = createEntry(pdSignature);
			}
			if (entry != null) {
				entries.add(entry);
			}

		}
		return entries;
	}

	/**
	 * An IOException is logged at WARN and a security exception only at TRACE. Both are wrapped in
	 * an UnknownSignatureContainer and then go through the same branches as a parsed container.
	 */
	protected PDFSignatureContainerEntry createEntry(PDSignature pdSignature) {
		ISignatureContainer container = null;
		try {
			container = PDFEmbeddedSignatureContainerFactory.instance().createSignatureContainer(pdSignature);
		} catch (IOException e) {
			Log.log(Level.WARN, e.getMessage(), e);
			container = new UnknownSignatureContainer(e, false);
		} catch (GeneralSecurityException e) {
			if (Log.isLoggable(Level.TRACE)) {
				Log.log(Level.TRACE, e.getMessage(), e);
			}
			container = new UnknownSignatureContainer(e, false);
		}
		// A timestamp token container becomes a PDFTimestampEntry. Any other container with at
		// least one entry becomes a PDFSignatureEntry built from its first entry, cast to
		// ISignatureEntry. A container with no entries yields null.
		if (container instanceof TimestampTokenContainer) {
			TimestampToken timestampToken = ((TimestampTokenContainer) container).getEntry().getTimestamp();
			return new PDFTimestampEntry(pdSignature, timestampToken);
		} else {
			if (container != null && container.getSize() > 0) {
				ISignatureEntry entry = (ISignatureEntry) container.getEntries().get(0);
				return new PDFSignatureEntry(pdSignature, container, entry);
			}
		}
		return null;
	}

	@Override
	protected ISignatureContainerValidatorFactory createSignatureContainerValidatorFactory() {
		return new PDFSignatureContainerValidatorFactory();
	}

	protected void disarm() {
		getDoc().cosGetDoc().stGetDoc().removeNotificationListener(AttributeChangedEvent.ID, listenLocatorChanged);
	}

	@Override
	public byte[] getBytes() {
		// The container has no byte form of its own, so callers get null.
		return null;
	}

	/**
	 * Returns the first PDFSignatureEntry, in field order, that reports itself as a certification
	 * signature; timestamp entries are skipped.
	 */
	public PDFSignatureEntry getCertificationSignatureEntry() {
		for (PDFSignatureContainerEntry entry : getEntries()) {
			if (entry instanceof PDFSignatureEntry) {
				PDFSignatureEntry signatureEntry = (PDFSignatureEntry) entry;
				if (signatureEntry.isCertificationSignature()) {
					return signatureEntry;
				}
			}
		}
		return null;
	}

	@Override
	public String getContentType() {
		return "application/pdf";
	}

	protected PDDocument getDoc() {
		return (PDDocument) getImpl();
	}

	@Override
	public synchronized List<PDFSignatureContainerEntry> getEntries() {
		// The list is rebuilt only when the number of signed fields differs from the number of
		// cached entries. For example, with 2 cached entries and 3 signed fields, the 2 existing
		// entries go into a map and are reused, and one entry is created. If the count is
		// unchanged, the cached list is returned even if the fields differ. Callers get a
		// read-only view.
		List<PDAFSignatureField> signedFields = getSignedFields();
		if (entries == null) {
			entries = collectEntries(signedFields, new HashMap<>());
		} else if (signedFields.size() != entries.size()) {
			Map<PDSignature, PDFSignatureContainerEntry> entriesMap = new HashMap<>();
			for (PDFSignatureContainerEntry entry : entries) {
				entriesMap.put(entry.getPDSignature(), entry);
			}
			entries = collectEntries(signedFields, entriesMap);
		}
		return Collections.unmodifiableList(entries);
	}

	public ISignatureContainerEntry getEntry(PDSignature pdSignature) {
		for (PDFSignatureContainerEntry signatureEntry : getEntries()) {
			// Compares by identity, whereas getEntries matches entries through a HashMap lookup.
			if (signatureEntry.getPDSignature() == pdSignature) {
				return signatureEntry;
			}
		}
		return null;
	}

	@Override
	public ILocator getLocator() {
		return getDoc().getLocator();
	}

	/**
	 * Reads the DocMDP transform parameters of the certification signature. Returns Undefined if
	 * there is no certification signature or it has no DocMDP reference.
	 */
	public MDPPermission getPermissions() {
		PDFSignatureEntry entry = getCertificationSignatureEntry();
		if (entry != null) {
			PDSignatureReference signatureReference = entry.getSignatureReference(PDTransformMethod.DK_DocMDP);
			if (signatureReference != null) {
				return signatureReference.getTransformParams().getPermissions();

			}
		}
		return MDPPermission.Undefined;
	}

	private List<PDAFSignatureField> getSignedFields() {
		return PDSignatureTools.getSignedFields(getDoc());
	}

	@Override
	public String getTypedName() {
		return getLocator().getTypedName();
	}

	/**
	 * Computes digests over the signed byte ranges of a signature, when such ranges are known.
	 */
	public static class DigestProvider {
		private final Optional<PDSignatureByteRange> byteRange;

		public DigestProvider(Optional<PDSignatureByteRange> byteRange) {
			this.byteRange = byteRange;
		}

		public IDigest getDataDigest(String digestName) throws NoSuchAlgorithmException, IOException {
			// With an empty byte range, the IOException is thrown before a digester is created, so
			// a bad digestName is not reported in that case.
			if (!byteRange.isPresent()) {
				throw new IOException("No byte range available.");
			}
			return DigestTools.digest(DigestTools.createDigester(digestName), byteRange.get());
		}
	}
}
