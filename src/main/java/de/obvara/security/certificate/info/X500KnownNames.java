/*
 * Holds the object identifiers of common X.500 name attributes, their short keywords, and four
 * lookup maps that a static block fills when the class loads. KEYS_ALL and the two RFC maps go
 * from OID to keyword, while OIDS_ALL goes the other way, from a lowercase keyword to its OID.
 * X500SimpleName uses OIDS_ALL to retry a keyword lookup by OID, and KEYS_ALL to retry an OID
 * lookup by keyword. When an attribute is added, both maps need an entry for both retries to reach
 * it.
 */
package de.obvara.security.certificate.info;

import java.util.HashMap;
import java.util.Map;

public class X500KnownNames {

	public static final String OID_C = "2.5.4.6";

	public static final String OID_O = "2.5.4.10";

	public static final String OID_OU = "2.5.4.11";

	public static final String OID_T = "2.5.4.12";

	public static final String OID_CN = "2.5.4.3";

	/**
	 * Same OID string as OID_SERIALNUMBER, so the two constants are interchangeable.
	 */
	public static final String OID_SN = "2.5.4.5";

	public static final String OID_STREET = "2.5.4.9";

	public static final String OID_SERIALNUMBER = "2.5.4.5";

	public static final String OID_L = "2.5.4.7";

	public static final String OID_ST = "2.5.4.8";

	public static final String OID_SURNAME = "2.5.4.4";

	public static final String OID_GIVENNAME = "2.5.4.42";

	public static final String OID_INITIALS = "2.5.4.43";

	public static final String OID_GENERATION = "2.5.4.44";

	public static final String OID_UNIQUE_IDENTIFIER = "2.5.4.45";

	public static final String OID_BUSINESS_CATEGORY = "2.5.4.15";

	public static final String OID_POSTAL_CODE = "2.5.4.17";

	public static final String OID_DN_QUALIFIER = "2.5.4.46";

	public static final String OID_PSEUDONYM = "2.5.4.65";

	public static final String OID_DATE_OF_BIRTH = "1.3.6.1.5.5.7.9.1";

	public static final String OID_PLACE_OF_BIRTH = "1.3.6.1.5.5.7.9.2";

	public static final String OID_GENDER = "1.3.6.1.5.5.7.9.3";

	public static final String OID_COUNTRY_OF_CITIZENSHIP = "1.3.6.1.5.5.7.9.4";

	public static final String OID_COUNTRY_OF_RESIDENCE = "1.3.6.1.5.5.7.9.5";

	public static final String OID_NAME_AT_BIRTH = "1.3.36.8.3.14";

	public static final String OID_POSTAL_ADDRESS = "2.5.4.16";

	public static final String OID_DMD_NAME = "2.5.4.54";

	public static final String OID_TELEPHONE_NUMBER = "2.5.4.20";

	public static final String OID_NAME = "2.5.4.41";

	/**
	 * Same OID string as OID_E.
	 */
	public static final String OID_EmailAddress = "1.2.840.113549.1.9.1";

	public static final String OID_UnstructuredName = "1.2.840.113549.1.9.2";

	public static final String OID_UnstructuredAddress = "1.2.840.113549.1.9.8";

	public static final String OID_E = "1.2.840.113549.1.9.1";

	public static final String OID_DC = "0.9.2342.19200300.100.1.25";

	public static final String OID_UID = "0.9.2342.19200300.100.1.1";

	/**
	 * Maps each known OID to the keyword it is written with. OID_E and OID_EmailAddress are the
	 * same string, so the email OID appears only once and maps to "E".
	 */
	public static final Map<String, String> KEYS_ALL = new HashMap<String, String>();

	/**
	 * Holds only the attribute types that the RFC 2253 string form writes by keyword;
	 * X500Principal writes any other type there as a dotted OID.
	 */
	public static final Map<String, String> KEYS_RFC2253 = new HashMap<String, String>();

	/**
	 * The smaller RFC 1779 keyword set, which is the RFC 2253 set without DC and UID.
	 */
	public static final Map<String, String> KEYS_RFC1779 = new HashMap<String, String>();

	/**
	 * Reverse lookup keyed by lowercase keyword, so callers must lowercase before calling get, as
	 * X500SimpleName.getByKey does.
	 */
	public static final Map<String, String> OIDS_ALL = new HashMap<String, String>();

	public static final String KEY_C = "C";

	public static final String KEY_CN = "CN";

	public static final String KEY_DC = "DC";

	public static final String KEY_L = "L";

	public static final String KEY_O = "O";

	public static final String KEY_OU = "OU";

	public static final String KEY_ST = "ST";

	public static final String KEY_STREET = "STREET";

	public static final String KEY_UID = "UID";

	/**
	 * KEY_T appears in KEYS_ALL but in neither RFC map.
	 */
	public static final String KEY_T = "T";

	/**
	 * Differs from the keyword KEYS_ALL stores for the email OID, which is "E". A lookup by this
	 * key reaches the email attribute through OIDS_ALL, which maps "emailaddress" to the OID.
	 */
	public static final String KEY_EMAILADDRESS = "EMAILADDRESS";

	public static final String KEY_PSEUDONYM = "PSEUDONYM";

	static {
		// A later put with the same OID would overwrite an earlier one, but each OID below is put
		// only once.
		KEYS_ALL.put(OID_C, KEY_C);
		KEYS_ALL.put(OID_O, KEY_O);
		KEYS_ALL.put(OID_T, KEY_T);
		KEYS_ALL.put(OID_OU, KEY_OU);
		KEYS_ALL.put(OID_CN, KEY_CN);
		KEYS_ALL.put(OID_L, KEY_L);
		KEYS_ALL.put(OID_ST, KEY_ST);
		// Keyed by the full word here, while OIDS_ALL also accepts "sn" for the same OID.
		KEYS_ALL.put(OID_SN, "SERIALNUMBER");
		KEYS_ALL.put(OID_E, "E");
		KEYS_ALL.put(OID_DC, "DC");
		KEYS_ALL.put(OID_UID, "UID");
		KEYS_ALL.put(OID_STREET, "STREET");
		KEYS_ALL.put(OID_SURNAME, "SURNAME");
		KEYS_ALL.put(OID_GIVENNAME, "GIVENNAME");
		KEYS_ALL.put(OID_INITIALS, "INITIALS");
		KEYS_ALL.put(OID_GENERATION, "GENERATION");
		KEYS_ALL.put(OID_UnstructuredAddress, "unstructuredAddress");
		KEYS_ALL.put(OID_UnstructuredName, "unstructuredName");
		KEYS_ALL.put(OID_UNIQUE_IDENTIFIER, "UniqueIdentifier");
		KEYS_ALL.put(OID_DN_QUALIFIER, "DN");
		KEYS_ALL.put(OID_PSEUDONYM, "Pseudonym");
		KEYS_ALL.put(OID_POSTAL_ADDRESS, "PostalAddress");
		KEYS_ALL.put(OID_NAME_AT_BIRTH, "NameAtBirth");
		KEYS_ALL.put(OID_COUNTRY_OF_CITIZENSHIP, "CountryOfCitizenship");
		KEYS_ALL.put(OID_COUNTRY_OF_RESIDENCE, "CountryOfResidence");
		KEYS_ALL.put(OID_GENDER, "Gender");
		KEYS_ALL.put(OID_PLACE_OF_BIRTH, "PlaceOfBirth");
		KEYS_ALL.put(OID_DATE_OF_BIRTH, "DateOfBirth");
		KEYS_ALL.put(OID_POSTAL_CODE, "PostalCode");
		KEYS_ALL.put(OID_BUSINESS_CATEGORY, "BusinessCategory");
		KEYS_ALL.put(OID_TELEPHONE_NUMBER, "TelephoneNumber");
		KEYS_ALL.put(OID_NAME, "Name");

		KEYS_RFC2253.put(OID_C, KEY_C);
		KEYS_RFC2253.put(OID_O, KEY_O);
		KEYS_RFC2253.put(OID_OU, KEY_OU);
		KEYS_RFC2253.put(OID_CN, KEY_CN);
		KEYS_RFC2253.put(OID_L, KEY_L);
		KEYS_RFC2253.put(OID_ST, KEY_ST);
		KEYS_RFC2253.put(OID_STREET, KEY_STREET);
		KEYS_RFC2253.put(OID_DC, KEY_DC);
		KEYS_RFC2253.put(OID_UID, KEY_UID);

		KEYS_RFC1779.put(OID_C, KEY_C);
		KEYS_RFC1779.put(OID_O, KEY_O);
		KEYS_RFC1779.put(OID_OU, KEY_OU);
		KEYS_RFC1779.put(OID_CN, KEY_CN);
		KEYS_RFC1779.put(OID_L, KEY_L);
		KEYS_RFC1779.put(OID_ST, KEY_ST);
		KEYS_RFC1779.put(OID_STREET, KEY_STREET);

		OIDS_ALL.put("c", OID_C);
		OIDS_ALL.put("o", OID_O);
		OIDS_ALL.put("t", OID_T);
		OIDS_ALL.put("ou", OID_OU);
		OIDS_ALL.put("cn", OID_CN);
		OIDS_ALL.put("l", OID_L);
		OIDS_ALL.put("st", OID_ST);
		OIDS_ALL.put("sn", OID_SN);
		OIDS_ALL.put("serialnumber", OID_SN);
		OIDS_ALL.put("street", OID_STREET);
		OIDS_ALL.put("emailaddress", OID_EmailAddress);
		OIDS_ALL.put("dc", OID_DC);
		OIDS_ALL.put("e", OID_E);
		OIDS_ALL.put("uid", OID_UID);
		OIDS_ALL.put("surname", OID_SURNAME);
		OIDS_ALL.put("givenname", OID_GIVENNAME);
		OIDS_ALL.put("initials", OID_INITIALS);
		OIDS_ALL.put("generation", OID_GENERATION);
		OIDS_ALL.put("unstructuredaddress", OID_UnstructuredAddress);
		OIDS_ALL.put("unstructuredname", OID_UnstructuredName);
		OIDS_ALL.put("uniqueidentifier", OID_UNIQUE_IDENTIFIER);
		OIDS_ALL.put("dn", OID_DN_QUALIFIER);
		OIDS_ALL.put("pseudonym", OID_PSEUDONYM);
		OIDS_ALL.put("postaladdress", OID_POSTAL_ADDRESS);
		OIDS_ALL.put("nameofbirth", OID_NAME_AT_BIRTH);
		OIDS_ALL.put("countryofcitizenship", OID_COUNTRY_OF_CITIZENSHIP);
		OIDS_ALL.put("countryofresidence", OID_COUNTRY_OF_RESIDENCE);
		OIDS_ALL.put("gender", OID_GENDER);
		OIDS_ALL.put("placeofbirth", OID_PLACE_OF_BIRTH);
		OIDS_ALL.put("dateofbirth", OID_DATE_OF_BIRTH);
		OIDS_ALL.put("postalcode", OID_POSTAL_CODE);
		OIDS_ALL.put("businesscategory", OID_BUSINESS_CATEGORY);
		OIDS_ALL.put("telephonenumber", OID_TELEPHONE_NUMBER);
		OIDS_ALL.put("name", OID_NAME);
	}

}
