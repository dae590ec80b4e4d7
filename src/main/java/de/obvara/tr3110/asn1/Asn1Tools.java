/*
 * Static helpers for certificate parsing. One strips the tag and length from an ASN.1 object by
 * re-encoding it and parsing the result as BER. The other turns six digit values into a Calendar.
 */
package de.obvara.tr3110.asn1;

import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;
import java.util.Calendar;

import org.bouncycastle.asn1.ASN1Encodable;

public class Asn1Tools {

	public static byte[] getElementContent(ASN1Encodable encodable)
			throws IOException {
		byte[] valueBb = encodable.toASN1Primitive().getEncoded();
		TlvElement tlvElement = (TlvElement) Iso7816BerElement.parseElement(
				valueBb, 0, valueBb.length);
		return tlvElement.getValue();
	}

	/**
	 * Each byte is a digit value, not a character. Digits 0 and 3 give month index 2, because
	 * Calendar months count from zero. The year is always 2000 plus two digits, and time-of-day
	 * fields keep the current time.
	 */
	public static Calendar parseDate(byte[] yymmdd) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, 2000 + yymmdd[0] * 10 + yymmdd[1]);
		calendar.set(Calendar.MONTH, yymmdd[2] * 10 + yymmdd[3] - 1);
		calendar.set(Calendar.DAY_OF_MONTH, yymmdd[4] * 10 + yymmdd[5]);
		return calendar;
	}
}
