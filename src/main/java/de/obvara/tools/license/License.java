package de.obvara.tools.license;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;

/**
 * A licence as issued by the licence issuer: a CMS signed-data structure whose content is a
 * properties text (id, product, holder, validFrom, validTo, level and further granted
 * properties "name=value[;unit]"). A licence only exists once its signature verified against
 * one of the issuer certificates; anything else is refused with a {@link LicenseException}.
 */
public class License {

	public static final String KEY_ID = "id";

	public static final String KEY_PRODUCT = "product";

	public static final String KEY_HOLDER = "holder";

	public static final String KEY_VALID_FROM = "validFrom";

	public static final String KEY_VALID_TO = "validTo";

	private static final String DATE_PATTERN = "yyyy-MM-dd";

	private final byte[] encoded;

	private final String id;

	private final String product;

	private final String holder;

	private final Date validFrom;

	private final Date validTo;

	private final Map<String, LicenseProperty> properties;

	protected License(byte[] encoded, Properties content) throws LicenseException {
		// The bytes are copied here and in getEncoded, so callers cannot change the stored
		// licence.
		this.encoded = encoded.clone();
		this.id = content.getProperty(KEY_ID);
		// The id is the only required key. The other known keys may be absent and then read as
		// null.
		if (id == null || id.isBlank()) {
			throw new LicenseException("licence has no id");
		}
		this.product = content.getProperty(KEY_PRODUCT);
		this.holder = content.getProperty(KEY_HOLDER);
		// A date must match yyyy-MM-dd exactly. A missing or blank value means no bound.
		this.validFrom = parseDate(content.getProperty(KEY_VALID_FROM));
		this.validTo = parseDate(content.getProperty(KEY_VALID_TO));
		Map<String, LicenseProperty> map = new LinkedHashMap<>();
		// Every key, the known ones included, becomes a property. The map keeps the order that
		// stringPropertyNames gives, which Properties does not define.
		for (String name : content.stringPropertyNames()) {
			map.put(name, LicenseProperty.parse(name, content.getProperty(name)));
		}
		this.properties = Collections.unmodifiableMap(map);
	}

	/**
	 * Verifies the signed licence against the given issuer certificates and reads its content.
	 *
	 * @throws LicenseException
	 *             when the data is no signed licence or no issuer certificate verifies it
	 */
	public static License parse(byte[] data, Collection<X509Certificate> issuers)
			throws LicenseException {
		CMSSignedData signed;
		try {
			signed = new CMSSignedData(data);
		} catch (CMSException | RuntimeException e) {
			throw new LicenseException("not a licence file", e);
		}
		// Signed data that carries no content, such as a detached signature, is refused.
		if (signed.getSignedContent() == null) {
			throw new LicenseException("licence has no content");
		}
		if (!isSignedByIssuer(signed, issuers)) {
			throw new LicenseException("licence signature cannot be verified");
		}
		// The content is read only after the signature check passed.
		byte[] content = (byte[]) signed.getSignedContent().getContent();
		Properties properties = new Properties();
		try {
			// The content is decoded as UTF-8, not as the ISO-8859-1 that Properties.load with a
			// stream would use.
			properties.load(new StringReader(new String(content, StandardCharsets.UTF_8)));
		} catch (IOException e) {
			throw new LicenseException("licence content unreadable", e);
		}
		return new License(data, properties);
	}

	protected static boolean isSignedByIssuer(CMSSignedData signed,
			Collection<X509Certificate> issuers) {
		Collection<SignerInformation> signers = signed.getSignerInfos().getSigners();
		// Without any signer nothing is verified, so the licence is refused.
		if (signers.isEmpty()) {
			return false;
		}
		// Every signer must verify against some issuer. A single signer that verifies against none
		// rejects the licence.
		for (SignerInformation signer : signers) {
			boolean verified = false;
			for (X509Certificate issuer : issuers) {
				try {
					// A verifier failure for one certificate only moves on to the next one.
					if (signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(issuer))) {
						verified = true;
						break;
					}
				} catch (CMSException | OperatorCreationException | RuntimeException e) {
					// not this issuer
				}
			}
			if (!verified) {
				return false;
			}
		}
		return true;
	}

	private static Date parseDate(String value) throws LicenseException {
		if (value == null || value.isBlank()) {
			return null;
		}
		try {
			// A new format is made per call because SimpleDateFormat keeps parse state and must
			// not be shared between threads.
			SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
			// Non-lenient parsing rejects a day 30 in February instead of rolling it into the next
			// month.
			format.setLenient(false);
			// The result is midnight of that day in the default time zone.
			return format.parse(value.trim());
		} catch (ParseException e) {
			throw new LicenseException("invalid licence date " + value, e);
		}
	}

	public byte[] getEncoded() {
		return encoded.clone();
	}

	public String getHolder() {
		return holder;
	}

	public String getId() {
		return id;
	}

	public String getProduct() {
		return product;
	}

	public Map<String, LicenseProperty> getProperties() {
		return properties;
	}

	public LicenseProperty getProperty(String name) {
		return properties.get(name);
	}

	public Date getValidFrom() {
		return validFrom;
	}

	/**
	 * The end of validity, null for a licence without end.
	 */
	public Date getValidTo() {
		return validTo;
	}

	/**
	 * True when the licence is within its validity at the given time.
	 */
	public boolean isValidAt(Date date) {
		// validFrom is inclusive. The date must not be null when a bound is set. 86,400,000 ms is
		// one day, so any time before the midnight after validTo is still valid.
		if (validFrom != null && date.before(validFrom)) {
			return false;
		}
		// validTo names the last valid day
		return validTo == null || date.getTime() < validTo.getTime() + 86_400_000L;
	}

	@Override
	public String toString() {
		return "License " + id + " (" + product + ")";
	}
}
