package de.obvara.asn1.x509;

import de.obvara.asn1.model.ASN1Based;

import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1UTCTime;

/**
 * Time ::= CHOICE { utcTime UTCTime, generalTime GeneralizedTime }
 */
public class Time extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<Time> {
	}

	public static final Factory FACTORY = new Factory();

	public Time() {
		super();
	}

	/**
	 * The point in time.
	 * 
	 * @throws IllegalArgumentException
	 *             if the value is no valid time
	 */
	public Date getTime() {
		ASN1Primitive p = toASN1Primitive();
		try {
			if (p instanceof ASN1UTCTime) {
				// getAdjustedDate widens the two-digit year: 49 becomes 2049 and 50 becomes 1950.
				return ((ASN1UTCTime) p).getAdjustedDate();
			}
			// Anything other than UTCTime must be GeneralizedTime, or getInstance throws
			// IllegalArgumentException.
			return ASN1GeneralizedTime.getInstance(p).getDate();
		} catch (ParseException e) {
			// The checked ParseException is wrapped so callers of getTime need not handle it.
			throw new IllegalArgumentException("invalid time " + p, e);
		}
	}
}
