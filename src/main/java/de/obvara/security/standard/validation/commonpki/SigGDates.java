package de.obvara.security.standard.validation.commonpki;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Fix dates from SigG verordnung.
 * 
 */
public class SigGDates {

	/**
	 * Digest
	 * 
	 * Momentan: nicht zur Erstellung und Verifikation einer Signatur
	 */
	public final static Date EXPIRATIONDATE_SIG_DIGEST_SHA1 = new GregorianCalendar(
			2008, 06, 01).getTime();

	/**
	 * GregorianCalendar months start at 0, so 00 is January and 06 in the dates above and below is
	 * July.
	 */
	public final static Date EXPIRATIONDATE_SIG_DIGEST_RIPEMD160 = new GregorianCalendar(
			2011, 00, 01).getTime();

	public final static Date EXPIRATIONDATE_SIG_DIGEST_SHA224 = new GregorianCalendar(
			2016, 00, 01).getTime();

	/**
	 * Zertifikatserstellung
	 * 
	 * Momentan: Nicht zur Erstellung von Zertifikaten mit Wurzelzertifikaten,
	 * die zur Zertifizierung von mit SHA-1 erstellen Zertifikaten verwendet
	 * werden. Nicht zur Erstellung von Zertifikaten mit anderen
	 * Zertifikatsnachfolgern, die mit SHA-1 signiert sind (oder signiert
	 * werden)
	 */
	public final static Date EXPIRATIONDATE_CERTCREATE_DIGEST_SHA1 = new GregorianCalendar(
			2010, 00, 01).getTime();

	/**
	 * Wie EXPIRATIONDATE_CERTCREATE_DIGEST_SHA1, gilt jedoch für
	 * Public-Key-Algorithmen (wie DSA, ECDSA, RSA), die auf der zu Grunde
	 * liegenden Gruppe einer endlichen Körpererweiterung (siehe auch Erklärung
	 * von EXPIRATIONDATE_SIG_ECDSA_QPARAM_224) basieren (deren technischer
	 * Aufbau spezielle Angriffe zulässt).
	 * 
	 * Dieser Wert gilt unabhängig vom Public-Key-Algorithmus und der Größe des
	 * RSA-Moduls, zusätzlich ab 1024 Bit als Mindestmoduls
	 * (entspricht dem aktuellen SigG)
	 */
	public final static Date EXPIRATIONDATE_CERTCREATE_DIGEST_SHA1_EXT = new GregorianCalendar(
			2011, 00, 01).getTime();

	/**
	 * Zertifikatsprüfung
	 * 
	 * Momentan: nicht zur Prüfung der Zertifikatsbasis eines Dokuments/ einer
	 * Signatur und der Zertifikatsbasis der Zertifikatssignatur und der
	 * Signaturprüfung bei Dokument/ Signatur und Zertifikat
	 */
	public final static Date EXPIRATIONDATE_CERTVALIDATE_DIGEST_SHA1 = new GregorianCalendar(
			2016, 00, 01).getTime();

	/**
	 * Zertifikatsprüfung
	 * 
	 * entsprechend wie bei der Erstellung aufgrund verschiedener Kollisionen.
	 */
	public final static Date EXPIRATIONDATE_CERTVALIDATE_DIGEST_RIPEMD160 = new GregorianCalendar(
			2016, 00, 01).getTime();

	/**
	 * Signatur: RSA
	 * 
	 * Momentan: nicht zur Erstellung und Prüfung einer Signatur; zur
	 * Signaturprüfung bei Dokument/ Signatur und Zertifikat und zur Erstellung
	 * von Zertifikaten
	 */
	public final static Date EXPIRATIONDATE_SIG_RSA_1024_1279 = new GregorianCalendar(
			2008, 03, 01).getTime();

	public final static Date EXPIRATIONDATE_SIG_RSA_1280_1535 = new GregorianCalendar(
			2009, 00, 01).getTime();

	public final static Date EXPIRATIONDATE_SIG_RSA_1536_1727 = new GregorianCalendar(
			2010, 00, 01).getTime();

	public final static Date EXPIRATIONDATE_SIG_RSA_1728_1975 = new GregorianCalendar(
			2011, 00, 01).getTime();

	public final static Date EXPIRATIONDATE_SIG_RSA_1976_2047 = new GregorianCalendar(
			2023, 00, 01).getTime();

	public final static Date EXPIRATIONDATE_SIG_RSA_2048_2999 = new GregorianCalendar(
			2023, 00, 01).getTime();

	public final static Date EXPIRATIONDATE_SIG_RSA_PKCS1_v1_5 = new GregorianCalendar(
			2018, 00, 01).getTime();

	/**
	 * Signatur: ECDSA
	 * 
	 * Momentan: nicht zur Erstellung und Prüfung einer Signatur; zur
	 * Signaturprüfung bei Dokument/ Signatur und Zertifikat und zur Erstellung
	 * von Zertifikaten
	 * 
	 * Dies betrifft alle elliptischen Kurven über einem Galoiskörper F_q
	 * (nach gängiger mathematischer Notation), also auch kodiert durch Finite
	 * Fields der Form 2^m .
	 */
	public final static Date EXPIRATIONDATE_SIG_ECDSA_QPARAM_160 = new GregorianCalendar(
			2008, 00, 01).getTime();

	public final static Date EXPIRATIONDATE_SIG_ECDSA_QPARAM_180 = new GregorianCalendar(
			2010, 00, 01).getTime();

	/**
	 * Hinweis: Spezialangriff gegen Finite Fields der Form 2^m gilt nicht.
	 * Gegen alle anderen Finite Fields: Verweis darauf, dass 224 Bit Parameter
	 * nur als medium-term security akzeptiert werden (was sich analog zur
	 * Tabelle der 224 Bit-SHA-I-Varianten verhält).
	 * 
	 * Hinweis: Dieser Datumswert gilt jetzt erstmal für alle elliptischen
	 * Kurven über einem Galoiskörper F_q.
	 */
	public final static Date EXPIRATIONDATE_SIG_ECDSA_QPARAM_224 = new GregorianCalendar(
			2016, 00, 01).getTime();

	/**
	 * Used for digests missing from the map and for key sizes above the table limits.
	 */
	private final static Date EXPIRATIONDATE_UNKNOWN = new GregorianCalendar(
			2024, 00, 01).getTime();

	/**
	 * Dates are not related to SigG verordnung. Add any other date that is
	 * important to the validation mechanism. It doesn't matter if the "end of
	 * SigG" gains legal meaning, be pragmatic. The date just has to be a good
	 * unique identifier for an application relevant time frame where you really
	 * ensure yourself that the deprecated algorithm is not used for certificate
	 * or signature check.
	 */
	public final static Date END_OF_SIGG = new GregorianCalendar(2017, 06, 29)
			.getTime();

	/**
	 * Keys must match exactly, including case: "SHA-1" or "sha1" gets the unknown date, not the
	 * SHA1 date.
	 */
	private final static Map<String, Date> digestAlgorithmExpiration = new HashMap<String, Date>(
			10);
	static {
		digestAlgorithmExpiration.put("SHA1",
				EXPIRATIONDATE_SIG_DIGEST_SHA1);
		digestAlgorithmExpiration.put("RIPEMD160",
				EXPIRATIONDATE_SIG_DIGEST_RIPEMD160);
		digestAlgorithmExpiration.put("SHA224",
				EXPIRATIONDATE_SIG_DIGEST_SHA224);
		digestAlgorithmExpiration.put("SHA256",
				EXPIRATIONDATE_UNKNOWN);
		digestAlgorithmExpiration.put("SHA384",
				EXPIRATIONDATE_UNKNOWN);
		digestAlgorithmExpiration.put("SHA512",
				EXPIRATIONDATE_UNKNOWN);
		digestAlgorithmExpiration.put("RIPEMD256",
				EXPIRATIONDATE_UNKNOWN);
	}

	public static Date getExpirationDateForDigestAlgorithm(
			String digestAlgorithm) {
		Date result = digestAlgorithmExpiration.get(digestAlgorithm);
		if (result == null) {
			result = EXPIRATIONDATE_UNKNOWN;
		}
		return result;
	}

	/**
	 * Boundaries are inclusive upper limits: 160 and 179 give the 160 date, 224 and 249 give the
	 * 224 date, and 250 or more gives the unknown date.
	 */
	public static Date getExpirationDateForECDSAKeySize(int keySize) {
		if (keySize <= 179) {
			return EXPIRATIONDATE_SIG_ECDSA_QPARAM_160;
		} else if (keySize <= 223) {
			return EXPIRATIONDATE_SIG_ECDSA_QPARAM_180;
		} else if (keySize <= 249) {
			return EXPIRATIONDATE_SIG_ECDSA_QPARAM_224;
		} else {
			return EXPIRATIONDATE_UNKNOWN;
		}
	}

	/**
	 * Boundaries are exclusive upper limits: 2047 gives the 1976 date and 2048 the 2048 date.
	 * Sizes under 1024 fall into the lowest band too.
	 */
	public static Date getExpirationDateForRSAKeySize(int keySize) {
		if (keySize < 1280) {
			return EXPIRATIONDATE_SIG_RSA_1024_1279;
		} else if (keySize < 1536) {
			return EXPIRATIONDATE_SIG_RSA_1280_1535;
		} else if (keySize < 1728) {
			return EXPIRATIONDATE_SIG_RSA_1536_1727;
		} else if (keySize < 1976) {
			return EXPIRATIONDATE_SIG_RSA_1728_1975;
		} else if (keySize < 2048) {
			return EXPIRATIONDATE_SIG_RSA_1976_2047;
		} else if (keySize < 3000) {
			return EXPIRATIONDATE_SIG_RSA_2048_2999;
		} else {
			return EXPIRATIONDATE_UNKNOWN;
		}
	}
}
