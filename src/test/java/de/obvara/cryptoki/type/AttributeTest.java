package de.obvara.cryptoki.type;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvara.cryptoki.object.CertificateObject;
import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.api.NativeInterface;

import org.junit.jupiter.api.Test;

/**
 * C_GetAttributeValue through the bridge: the caller's CK_ATTRIBUTE template is read
 * from native memory, answered by the object (value, length only, too small, unavailable) and
 * written back.
 */
class AttributeTest {

	@Test
	void getAttributeValueOverNativeTemplate() {
		NativeInterface ni = NativeInterface.get();
		int ul = ni.getCLongSize();
		int ptr = ni.getPointerSize();
		// CK_ATTRIBUTE has three fields: 3 × 8 = 24 bytes when either size is 8, otherwise 3 × 4 =
		// 12.
		int item = ul == 8 || ptr == 8 ? 24 : 12;
		CertificateObject object = new CertificateObject();
		object.setValue(new byte[] { 1, 2, 3, 4 });

		INativeHandle template = ni.allocate(4 * item);
		INativeHandle big = ni.allocate(16);
		INativeHandle small = ni.allocate(2);
		// CKA_VALUE into a large buffer, CKA_VALUE length only, CKA_VALUE too small, CKA_URL unset
		long[][] rows = { { 0x11, big.getAddress(), 16 }, { 0x11, 0, 0 }, { 0x11, small.getAddress(), 2 },
				{ 0x89, big.getAddress(), 16 } };
		for (int i = 0; i < rows.length; i++) {
			template.setCLong(i * item, rows[i][0]);
			template.setPointer(i * item + ul, ni.createHandle(rows[i][1]));
			template.setCLong(i * item + ul + ptr, rows[i][2]);
		}
		Attribute[] attributes = Attribute.fromNative(template.getAddress(), 4);
		int rc = object.getAttributeValue(attributes);
		Attribute.toNative(template.getAddress(), attributes);

		// The unset attribute decides the return code, yet the other rows are still answered.
		assertEquals(Attribute.CKR_ATTRIBUTE_TYPE_INVALID, rc);
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, big.getByteArray(0, 4));
		// Both value rows report 4, the length of the value set above; only the first also
		// receives the bytes.
		assertEquals(4, template.getCLong(ul + ptr));
		assertEquals(4, template.getCLong(item + ul + ptr));
		// -1 is the all-ones CK_ULONG marking unavailable information, for the too-small buffer
		// and for the unset attribute.
		assertEquals(-1, template.getCLong(2 * item + ul + ptr));
		assertEquals(-1, template.getCLong(3 * item + ul + ptr));
	}

}
