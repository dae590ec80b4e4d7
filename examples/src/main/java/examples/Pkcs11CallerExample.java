package examples;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

import de.obvara.cryptoki.jnicallin.Cryptoki;
import de.obvara.jnicallin.ExecutionParameters;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Does the part of the native library that hosts the PKCS#11 module (de.obvara.cryptoki behind
 * the jnicallin bridge): every pointer is native memory. Usage: <code>&lt;config.xml&gt; &lt;pin&gt;
 * &lt;wrong pin&gt;</code>; the configuration's "cryptoki" element names the token class and the
 * keystore. Initializes, lists the slots, logs in with the wrong PIN and signs (refused), logs in
 * with the PIN, finds the private key, signs and finalizes.
 */
public class Pkcs11CallerExample {

	/**
	 * CK_ULONG is the native unsigned long: 4 bytes on Windows and on 32-bit systems, and 8 bytes
	 * on 64-bit Linux. Every ULONG slot below uses this size.
	 */
	private static final int UL = Native.LONG_SIZE;

	private static Memory ulong(long value) {
		Memory m = new Memory(UL);
		m.setNativeLong(0, new NativeLong(value));
		return m;
	}

	private static long at(Memory m) {
		return m.getNativeLong(0).longValue();
	}

	private static Memory bytes(byte[] value) {
		// JNA does not allow a zero-size Memory, so an empty value still gets one byte.
		Memory m = new Memory(Math.max(1, value.length));
		m.write(0, value, 0, value.length);
		return m;
	}

	/**
	 * The module's methods take raw native addresses as long values.
	 */
	private static long address(Pointer pointer) {
		return Pointer.nativeValue(pointer);
	}

	/**
	 * Prints the call name padded to 18 columns and the return code in hex, then passes the code
	 * through for inline checks.
	 */
	private static int rc(String call, int rc) {
		System.out.printf("%-18s rc=0x%X%n", call, rc);
		return rc;
	}

	private static void signWith(Cryptoki module, int session, int key, String pin) {
		if (rc("C_Login", module.login(session, 1 /* CKU_USER */,
				address(bytes(pin.getBytes(StandardCharsets.UTF_8))), pin.length())) != 0) {
			return; // refused (a card checks the PIN here, a keystore when signing)
		}
		// CK_MECHANISM is { mechanism, pParameter, ulParameterLen }. Clearing it leaves a null
		// parameter of length 0.
		Memory mechanism = new Memory(3L * UL);
		mechanism.clear();
		mechanism.setNativeLong(0, new NativeLong(0x40 /* CKM_SHA256_RSA_PKCS */));
		rc("C_SignInit", module.signInit(session, address(mechanism), key));
		byte[] data = "data to sign".getBytes(StandardCharsets.UTF_8);
		Memory signature = new Memory(512);
		// The length is in/out: it holds 512 as capacity going in and the signature length coming
		// back.
		Memory length = ulong(512);
		if (rc("C_Sign", module.sign(session, address(bytes(data)), data.length, address(signature),
				address(length))) == 0) {
			System.out.println("signature: " + at(length) + " bytes");
		}
		// Logging out here lets the second call log in again; a second login on a logged-in
		// session is refused.
		rc("C_Logout", module.logout(session));
	}

	public static void main(String[] args) throws Exception {
		ExecutionParameters parameters = new ExecutionParameters();
		parameters.setConfigurationString(Files.readString(new File(args[0]).toPath()));
		Cryptoki module = new Cryptoki();
		module.init(parameters, Pkcs11CallerExample.class.getClassLoader());
		module.activate();

		rc("C_Initialize", module.initialize(0));
		Memory count = ulong(0);
		// The first call passes a null list and only fills count; the list is then sized from it.
		rc("C_GetSlotList", module.getSlotList(true, 0, address(count)));
		// Sized for at least one entry, so zero slots still allocates.
		Memory slots = new Memory(UL * Math.max(1, at(count)));
		rc("C_GetSlotList", module.getSlotList(true, address(slots), address(count)));
		System.out.println("slots: " + at(count));
		Memory session = ulong(0);
		// CKF_SERIAL_SESSION (4) must be set for every session under PKCS#11.
		rc("C_OpenSession", module.openSession((int) slots.getNativeLong(0).longValue(), 4 /* CKF_SERIAL_SESSION */,
				0, 0, address(session)));
		int hSession = (int) at(session);

		// CK_ATTRIBUTE { CKA_CLASS, &CKO_PRIVATE_KEY, sizeof(CK_ULONG) }
		Memory template = new Memory(3L * UL);
		template.setNativeLong(0, new NativeLong(0 /* CKA_CLASS */));
		// pValue points to a ULONG holding CKO_PRIVATE_KEY, and the length slot below gives its
		// size in bytes.
		template.setPointer(UL, ulong(3 /* CKO_PRIVATE_KEY */));
		template.setNativeLong(2L * UL, new NativeLong(UL));
		rc("C_FindObjectsInit", module.findObjectsInit(hSession, address(template), 1));
		// Room for 16 handles; found says how many were filled.
		Memory objects = new Memory(16L * UL);
		Memory found = ulong(0);
		rc("C_FindObjects", module.findObjects(hSession, address(objects), 16, address(found)));
		rc("C_FindObjectsFinal", module.findObjectsFinal(hSession));
		System.out.println("private keys: " + at(found));
		if (at(found) > 0) {
			int hKey = (int) objects.getNativeLong(0).longValue();
			System.out.println("-- wrong PIN");
			// The wrong PIN goes first, so the refusal shows before the successful signature.
			signWith(module, hSession, hKey, args[2]);
			System.out.println("-- PIN");
			signWith(module, hSession, hKey, args[1]);
		}
		rc("C_CloseSession", module.closeSession(hSession));
		rc("C_Finalize", module.finalize(0));
		module.destroy();
	}

}
