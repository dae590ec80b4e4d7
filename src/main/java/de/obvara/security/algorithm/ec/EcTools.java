package de.obvara.security.algorithm.ec;

import de.obvara.tools.collection.ByteArrayTools;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

/**
 * Several miscellaneous functions required for EC
 * 
 */
public class EcTools {

	private static final BigInteger TWO = BigInteger.valueOf(2);

	private static final BigInteger THREE = BigInteger.valueOf(3);

	/**
	 * Decode a X9.62 uncompressed EC point representation
	 * 
	 * <pre>
	 *    ECPoint ::= OCTET STRING
	 * 
	 * The octet string shall be formed as follows: first, 00000100b shall be listed.
	 * Next, x-Coordinate sb be appended. Finally, y-Coordinate shall be appended.
	 * Optionally, if the unsigned integer n satisfies ‚Äù2n is the order of the ground field,
	 * then a number of bytes equal to ds(n) shall follow the x-Coordinate.
	 * </pre>
	 * 
	 */
	static public ECPoint decodeECPointX9Uncompressed(byte[] value) {
		// Without a leading 4, or with an even length, the whole array is taken as plain x||y;
		// only an odd length starting with 4 skips the tag byte.
		int offset;
		if (value[0] != 4) {
			offset = 0;
		} else if (value.length % 2 == 0) {
			offset = 0;
		} else {
			offset = 1;
		}
		// Both coordinates get equal halves, e.g. 65 bytes with tag gives 32 bytes each; an odd
		// leftover byte after the halves is ignored.
		int l = (value.length - offset) / 2;
		byte[] xBytes = new byte[l];
		byte[] yBytes = new byte[l];
		System.arraycopy(value, offset, xBytes, 0, xBytes.length);
		System.arraycopy(value, offset + xBytes.length, yBytes, 0,
				yBytes.length);
		// Signum 1 reads the bytes as unsigned, so a high first bit never yields a negative
		// coordinate.
		return new ECPoint(new BigInteger(1, xBytes), new BigInteger(1, yBytes));
	}

	/**
	 * Encode a X9.62 uncompressed EC point representation
	 * 
	 * <pre>
	 *    ECPoint ::= OCTET STRING
	 * 
	 * The octet string shall be formed as follows: first, 00000100b shall be listed.
	 * Next, x-Coordinate sb be appended. Finally, y-Coordinate shall be appended.
	 * Optionally, if the unsigned integer n satisfies ‚Äù2n is the order of the ground field,
	 * then a number of bytes equal to ds(n) shall follow the x-Coordinate.
	 * </pre>
	 * 
	 */
	static public byte[] encodeECPointX9Uncompressed(EllipticCurve curve,
			ECPoint point) {
		// Both coordinates are padded to the field byte size so that x always sits at offset 1 and
		// y at 1 + size.
		int size = getKeyByteSize(curve);
		byte[] xBytes = ByteArrayTools.toBytes(point.getAffineX(), size);
		byte[] yBytes = ByteArrayTools.toBytes(point.getAffineY(), size);
		// One tag byte plus two coordinates, e.g. a 256 bit field gives 1 + 2 * 32 = 65 bytes.
		byte[] result = new byte[1 + 2 * size];
		result[0] = '\04';
		System.arraycopy(xBytes, 0, result, 1, xBytes.length);
		System.arraycopy(yBytes, 0, result, 1 + size, yBytes.length);
		return result;
	}

	/**
	 * Returns only the padded x coordinate; no prefix byte carrying the parity of y is added.
	 */
	static public byte[] getCompressedPoint(EllipticCurve curve, ECPoint point) {
		int size = getKeyByteSize(curve);
		byte[] xBytes = ByteArrayTools.toBytes(point.getAffineX(), size);
		return xBytes;
	}

	static public int getKeyBitSize(ECParameterSpec params) {
		return params.getCurve().getField().getFieldSize();
	}

	static public int getKeyBitSize(EllipticCurve curve) {
		return curve.getField().getFieldSize();
	}

	static public int getKeyBitSize(PublicKey key) {
		return getKeyBitSize(((ECPublicKey) key).getParams());
	}

	static public int getKeyByteSize(ECParameterSpec params) {
		// Rounds bits up to whole bytes, e.g. 521 bits give (521 + 7) / 8 = 66 bytes.
		return (getKeyBitSize(params) + 7) / 8;
	}

	static public int getKeyByteSize(EllipticCurve curve) {
		return (getKeyBitSize(curve) + 7) / 8;
	}

	static public int getKeyByteSize(PublicKey key) {
		return (getKeyBitSize(key) + 7) / 8;
	}

	/**
	 * Check if a point is a multiple of another point on curve
	 * 
	 */
	static public boolean isOnCurve(EllipticCurve curve, ECPoint point,
			KeyPair keyPair) {
		// The casts throw ClassCastException unless the pair holds EC keys.
		ECPublicKey publicKey = (ECPublicKey) keyPair.getPublic();
		ECPrivateKey privateKey = (ECPrivateKey) keyPair.getPrivate();
		// True only if the private scalar times the given point equals the public point.
		ECPoint multiple = opMultiply(curve, point, privateKey.getS());
		return publicKey.getW().equals(multiple);
	}

	public static ECPoint opAdd(EllipticCurve c, ECPoint P, ECPoint Q) {
		// Infinity is compared by reference, so only the POINT_INFINITY constant is treated as the
		// neutral element.
		if (P == ECPoint.POINT_INFINITY) {
			return Q;
		}
		if (Q == ECPoint.POINT_INFINITY) {
			return P;
		}
		BigInteger p = ((ECFieldFp) c.getField()).getP();
		// Equal x means either doubling or P = -Q; the chord slope would need the inverse of zero
		// there, so both cases leave before it.
		if (P.getAffineX().equals(Q.getAffineX())) {
			if (P.getAffineY().equals(Q.getAffineY())) {
				return opTwice(c, P);
			}
			return ECPoint.POINT_INFINITY;
		}
		// Chord slope (yQ - yP) / (xQ - xP) mod p; the field must be ECFieldFp or the cast above
		// fails.
		BigInteger lambda = Q.getAffineY().subtract(P.getAffineY()).mod(p)
				.multiply(
						Q.getAffineX().subtract(P.getAffineX()).mod(p)
								.modInverse(p)).mod(p);
		BigInteger x3 = lambda.multiply(lambda).subtract(P.getAffineX())
				.subtract(Q.getAffineX()).mod(p);
		BigInteger y3 = lambda.multiply(P.getAffineX().subtract(x3)).subtract(
				P.getAffineY()).mod(p);
		return new ECPoint(x3, y3);
	}

	/**
	 * Scalar multiplication using double-and-add
	 */
	public static ECPoint opMultiply(EllipticCurve c, ECPoint Q, BigInteger n) {
		if (Q == ECPoint.POINT_INFINITY) {
			return ECPoint.POINT_INFINITY;
		}
		if (n.signum() == 0) {
			return ECPoint.POINT_INFINITY;
		}
		ECPoint result = ECPoint.POINT_INFINITY;
		// Bits are scanned from the lowest up; Q is doubled each round so it always holds 2^j
		// times the original point. A negative n is not negated.
		int i = n.bitLength();
		for (int j = 0; j < i; j++) {
			if (n.testBit(j)) {
				result = opAdd(c, result, Q);
			}
			Q = opTwice(c, Q);
		}
		return result;
	}

	public static ECPoint opTwice(EllipticCurve c, ECPoint P) {
		if (P == ECPoint.POINT_INFINITY) {
			return ECPoint.POINT_INFINITY;
		}
		// A point with y = 0 has a vertical tangent, so doubling gives infinity; this also keeps
		// the inverse of 2y from failing.
		if (P.getAffineY().signum() == 0) {
			return ECPoint.POINT_INFINITY;
		}
		BigInteger p = ((ECFieldFp) c.getField()).getP();
		// Tangent slope (3x^2 + a) / (2y) mod p.
		BigInteger lambda = P.getAffineX().multiply(P.getAffineX())
				.multiply(THREE).add(c.getA()).mod(p)
				.multiply(P.getAffineY().multiply(TWO).mod(p).modInverse(p))
				.mod(p);
		BigInteger x3 = lambda.multiply(lambda).subtract(
				P.getAffineX().multiply(TWO)).mod(p);
		BigInteger y3 = lambda.multiply(P.getAffineX().subtract(x3)).subtract(
				P.getAffineY()).mod(p);
		return new ECPoint(x3, y3);
	}

	/**
	 * Some old (broken) implementations use plain concatenation of bout EC
	 * coordinates this converts that to wellformed X9.62 encoded EC point.
	 * 
	 * This has to be used on this EC variant only as the validity of the point
	 * will be lost!
	 * 
	 */
	public static byte[] sanitizeECPointX9Uncompressed(byte[] value) {
		// Adds the 4 tag byte unless the value already starts with 4 and has odd length; this
		// mirrors the decode rule, so a bare x||y whose first byte is 4 and whose length is odd
		// passes through unchanged.
		if (value[0] != 4) {
			return ByteArrayTools.concat(new byte[][] { { 4 }, value });
		} else if (value.length % 2 == 0) {
			return ByteArrayTools.concat(new byte[][] { { 4 }, value });
		} else {
			return value;
		}
	}

}
