package de.obvara.asn1.model;

import de.obvara.tools.string.PrettyPrinter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.ASN1ApplicationSpecific;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * Static helpers for ASN.1 values (reading and writing through BouncyCastle)
 * and the registry of encoders and decoders between the ASN.1 model and
 * application objects.
 */
public class ASN1Tools {

	/**
	 * Keyed by exact class; lookup walks superclasses and interfaces. Concurrent maps allow
	 * registration while lookups run.
	 */
	private static final Map<Class<?>, IASN1Decoder<?, ?>> Decoders = new ConcurrentHashMap<Class<?>, IASN1Decoder<?, ?>>();

	private static final Map<Class<?>, IASN1Encoder<?, ?>> Encoders = new ConcurrentHashMap<Class<?>, IASN1Encoder<?, ?>>();

	/**
	 * Read one ASN.1 value (BER or DER).
	 */
	static public ASN1Primitive create(byte[] data) throws IOException {
		// Null data is reported as IOException like any other unreadable input.
		if (data == null) {
			throw new IOException("no data");
		}
		ASN1InputStream in = new ASN1InputStream(data);
		try {
			// Only the first value is read; any bytes after it are ignored.
			return readSingle(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Read one ASN.1 value (BER or DER) from is; the stream is not closed.
	 */
	static public ASN1Primitive create(InputStream is) throws IOException {
		if (is == null) {
			throw new IOException("no input");
		}
		// Left open because closing it would close is, which belongs to the caller.
		@SuppressWarnings("resource")
		ASN1InputStream in = new ASN1InputStream(is);
		return readSingle(in);
	}

	/**
	 * Decode obj to an object of type expected through the decoder registered
	 * for the class of obj (or one of its superclasses).
	 * 
	 * @throws IOException
	 *             when no decoder is registered or decoding fails
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static public Object decodeObject(Object obj, Class<?> expected) throws IOException {
		if (obj == null) {
			return null;
		}
		IASN1Decoder decoder = (IASN1Decoder) lookup(Decoders, obj.getClass());
		if (decoder == null) {
			// Without a decoder, an object that already has the expected type passes through
			// unchanged.
			if (expected.isInstance(obj)) {
				return obj;
			}
			throw new IOException("no decoder for " + obj.getClass().getName());
		}
		Object result = decoder.decode(obj);
		// A null result is passed on; only a non-null result of the wrong type fails.
		if (result != null && !expected.isInstance(result)) {
			throw new IOException("decoded " + result.getClass().getName() + " is no "
					+ expected.getName());
		}
		return result;
	}

	/**
	 * Encode obj to its ASN.1 model through the encoder registered for its
	 * class (or one of its superclasses or interfaces).
	 * 
	 * @throws IOException
	 *             when no encoder is registered or encoding fails
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static public Object encodeObject(Object obj) throws IOException {
		if (obj == null) {
			return null;
		}
		IASN1Encoder encoder = (IASN1Encoder) lookup(Encoders, obj.getClass());
		if (encoder == null) {
			throw new IOException("no encoder for " + obj.getClass().getName());
		}
		// The encoder's result is returned without any type check.
		return encoder.encode(obj);
	}

	/**
	 * The octets of the OCTET STRING encoded in data.
	 * 
	 * @throws IOException
	 *             if data is no encoded OCTET STRING
	 */
	static public byte[] getASN1OctetStringOctets(byte[] data) throws IOException {
		ASN1Primitive p = create(data);
		if (!(p instanceof ASN1OctetString)) {
			// Bytes after the OCTET STRING are ignored, as create reads only one value.
			throw new IOException("no OCTET STRING: " + p);
		}
		return ((ASN1OctetString) p).getOctets();
	}

	/**
	 * The state of bit index in the content of a BIT STRING (bit 0 is the
	 * most significant bit of the first byte).
	 */
	static public boolean getBitStringValue(byte[] bytes, int index) {
		// A negative index or one past the content reads as false, so flags beyond the given bytes
		// count as unset.
		if (bytes == null || index < 0 || index / 8 >= bytes.length) {
			return false;
		}
		// Bit 9, for example, lies in byte 1 under mask 0x80 >> 1 = 0x40.
		return (bytes[index / 8] & (0x80 >> (index % 8))) != 0;
	}

	static public boolean isASN1Sequence(ASN1Encodable value) {
		return isInstanceOf(value, ASN1Sequence.class);
	}

	static public boolean isASN1Tagged(ASN1Encodable value) {
		if (value instanceof ASN1ValueHolder) {
			return ((ASN1ValueHolder) value).isTagged();
		}
		if (value == null) {
			return false;
		}
		ASN1Primitive p = value.toASN1Primitive();
		// Application-tagged values also count as tagged.
		return p instanceof ASN1TaggedObject || p instanceof ASN1ApplicationSpecific;
	}

	/**
	 * true if value is of the ASN.1 type given by the BouncyCastle class
	 * type; a DER class also accepts the other encodings of its type (DER
	 * octet string for any octet string).
	 */
	static public boolean isInstanceOf(ASN1Encodable value, Class<?> type) {
		if (value == null || type == null) {
			return false;
		}
		if (type.isInstance(value)) {
			return true;
		}
		ASN1Primitive p = value.toASN1Primitive();
		if (p == null) {
			return false;
		}
		if (type.isInstance(p)) {
			return true;
		}
		Class<?> generic = type;
		// Climbs from a DER class to the generic BouncyCastle type, for example from
		// DEROctetString to ASN1OctetString, so that other encodings of the same type match.
		while (generic != null && generic.getSimpleName().startsWith("DER")) {
			generic = generic.getSuperclass();
		}
		// The generic bases are excluded because any primitive would match them.
		if (generic != null && generic != type && generic != ASN1Primitive.class
				&& generic != ASN1Object.class && generic != Object.class) {
			return generic.isInstance(p);
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private static <V> V lookup(Map<Class<?>, V> registry, Class<?> clazz) {
		// At each level the class is checked before its interfaces (including their
		// superinterfaces), and only then the superclass. The first hit wins, so an interface of a
		// class takes precedence over a registration on its superclass.
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			V result = registry.get(c);
			if (result != null) {
				return result;
			}
			for (Class<?> i : c.getInterfaces()) {
				result = lookupInterface(registry, i);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

	private static <V> V lookupInterface(Map<Class<?>, V> registry, Class<?> clazz) {
		V result = registry.get(clazz);
		if (result != null) {
			return result;
		}
		for (Class<?> i : clazz.getInterfaces()) {
			result = lookupInterface(registry, i);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Print the names of the flags of a BIT STRING content, each as member
	 * with its state.
	 */
	static public void printBitStringFlags(PrettyPrinter pp, byte[] bytes, String[] names) {
		for (int i = 0; i < names.length; i++) {
			// Index i of names is bit i; names beyond the content print as false.
			pp.appendMember(names[i], getBitStringValue(bytes, i), null);
		}
	}

	private static ASN1Primitive readSingle(ASN1InputStream in) throws IOException {
		ASN1Primitive result;
		try {
			// Runtime exceptions from parsing become IOException, so callers handle one failure
			// type.
			result = in.readObject();
		} catch (RuntimeException e) {
			throw new IOException("invalid ASN.1 data: " + e.getMessage(), e);
		}
		// readObject returns null at end of input, so empty data fails here.
		if (result == null) {
			throw new IOException("no ASN.1 data");
		}
		return result;
	}

	/**
	 * Register the decoder for objects of clazz (and its subclasses).
	 */
	static public void registerDecoder(Class<?> clazz, IASN1Decoder<?, ?> decoder) {
		// A later registration for the same class replaces the earlier one.
		Decoders.put(clazz, decoder);
	}

	/**
	 * Register the encoder for objects of clazz (and its subclasses).
	 */
	static public void registerEncoder(Class<?> clazz, IASN1Encoder<?, ?> encoder) {
		Encoders.put(clazz, encoder);
	}

	/**
	 * The DER encoding of value.
	 */
	static public byte[] toByteArray(ASN1Encodable value) throws IOException {
		if (value == null) {
			throw new IOException("no value");
		}
		ASN1Primitive p = value.toASN1Primitive();
		if (p == null) {
			throw new IOException("empty value");
		}
		// Always DER, even for a value read as BER, so the bytes may differ from the input they
		// were read from.
		return p.getEncoded(ASN1Encoding.DER);
	}

	/**
	 * The DER encodings of values, one after the other.
	 */
	static public byte[] toByteArray(ASN1Encodable[] values) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// A single value that cannot be encoded fails the whole output.
		for (ASN1Encodable value : values) {
			os.write(toByteArray(value));
		}
		return os.toByteArray();
	}

	/**
	 * Write the DER encoding of value to os.
	 */
	static public void writeOn(OutputStream os, ASN1Encodable value) throws IOException {
		os.write(toByteArray(value));
	}

	private ASN1Tools() {
		super();
	}
}
