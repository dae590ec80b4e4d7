package de.obvara.tools.preferences;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.prefs.BackingStoreException;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers for preferences: long values, secrets (stored encrypted, not in clear text),
 * copying between nodes and into argument lists, number lists as text.
 */
public class PreferencesTools {

	private static final int LARGE_CHUNK = 4096;

	private static final String PREFIX_SECRET = "{aes}"; //$NON-NLS-1$

	private static final String SUFFIX_COUNT = ".count"; //$NON-NLS-1$

	private static final String KEY_FILE = "preferences.key"; //$NON-NLS-1$

	/**
	 * The key of the stored secrets: random bytes kept in the profile directory, readable by its
	 * owner only, made on first use.
	 */
	protected static SecretKeySpec secretKey() throws GeneralSecurityException {
		Path file = new File(FileEnvironment.get().getProfileDir(), KEY_FILE).toPath();
		try {
			if (!Files.exists(file)) {
				Files.createDirectories(file.getParent());
				// a temporary file is made for its owner only
				Path temp = Files.createTempFile(file.getParent(), KEY_FILE, null);
				byte[] key = new byte[16];
				new SecureRandom().nextBytes(key);
				Files.write(temp, key);
				try {
					Files.move(temp, file);
				} catch (FileAlreadyExistsException e) {
					// made meanwhile by another process
					Files.delete(temp);
				}
			}
			return new SecretKeySpec(Files.readAllBytes(file), "AES"); //$NON-NLS-1$
		} catch (IOException e) {
			throw new GeneralSecurityException("no key for the stored secrets: " + file, e); //$NON-NLS-1$
		}
	}

	/**
	 * The key secrets were stored with before the profile had a key of its own (read only).
	 */
	protected static SecretKeySpec earlierSecretKey() throws GeneralSecurityException {
		byte[] digest = MessageDigest.getInstance("SHA-256") //$NON-NLS-1$
				.digest("de.obvara.tools.preferences.secret".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"); //$NON-NLS-1$
	}

	protected static String decrypt(String stored) {
		if (!stored.startsWith(PREFIX_SECRET)) {
			return stored;
		}
		try {
			byte[] bytes = Base64.getDecoder().decode(stored.substring(PREFIX_SECRET.length()));
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding"); //$NON-NLS-1$
			byte[] plain;
			try {
				cipher.init(Cipher.DECRYPT_MODE, secretKey(), new GCMParameterSpec(128, bytes, 0, 12));
				plain = cipher.doFinal(bytes, 12, bytes.length - 12);
			} catch (AEADBadTagException e) {
				cipher.init(Cipher.DECRYPT_MODE, earlierSecretKey(), new GCMParameterSpec(128, bytes, 0, 12));
				plain = cipher.doFinal(bytes, 12, bytes.length - 12);
			}
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	protected static String encrypt(char[] chars) {
		try {
			ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
			byte[] plain = new byte[buffer.remaining()];
			buffer.get(plain);
			byte[] iv = new byte[12];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding"); //$NON-NLS-1$
			cipher.init(Cipher.ENCRYPT_MODE, secretKey(), new GCMParameterSpec(128, iv));
			byte[] encrypted = cipher.doFinal(plain);
			Arrays.fill(plain, (byte) 0);
			byte[] result = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, result, 0, iv.length);
			System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
			return PREFIX_SECRET + Base64.getEncoder().encodeToString(result);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The enumeration item stored under key (defaultId when none is stored; the meta's default
	 * for unknown ids).
	 */
	public static <T extends EnumItem> T getEnumItem(IPreferences preferences, EnumMeta<T> meta, String key,
			String defaultId) {
		return meta.getItemOrDefault(preferences.get(key, defaultId));
	}

	/**
	 * A value written with {@link #putLarge(IPreferences, String, String)}.
	 */
	public static String getLarge(IPreferences preferences, String key, String defaultValue) {
		int count = preferences.getInt(key + SUFFIX_COUNT, -1);
		if (count < 0) {
			return preferences.get(key, defaultValue);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			String part = preferences.get(key + "." + i, null); //$NON-NLS-1$
			if (part == null) {
				return defaultValue;
			}
			sb.append(part);
		}
		return sb.toString();
	}

	/**
	 * The secret stored under key with {@link #putSecret(IPreferences, String, Secret)}.
	 */
	public static Secret getSecret(IPreferences preferences, String key, Secret defaultValue) {
		String stored = preferences.get(key, null);
		if (stored == null) {
			return defaultValue;
		}
		String plain = decrypt(stored);
		if (plain == null) {
			return defaultValue;
		}
		return Secret.hide(plain.toCharArray());
	}

	/**
	 * Copies all values and nodes of source into target.
	 */
	public static void importPreferences(IPreferences target, IPreferences source) throws BackingStoreException {
		for (String key : source.keys()) {
			String value = source.get(key, null);
			if (value != null) {
				target.put(key, value);
			}
		}
		for (String name : source.childrenNames()) {
			importPreferences(target.node(name), source.node(name));
		}
	}

	/**
	 * Puts the values of preferences (child nodes as nested argument lists) into args where args
	 * has no value of that name yet; returns args.
	 */
	public static IArgs mergeArgs(IPreferences preferences, IArgs args) {
		if (preferences == null) {
			return args;
		}
		try {
			for (String key : preferences.keys()) {
				if (!args.isDefined(key)) {
					args.put(key, preferences.get(key, null));
				}
			}
			for (String name : preferences.childrenNames()) {
				Object nested = args.get(name);
				if (!(nested instanceof IArgs)) {
					if (args.isDefined(name)) {
						continue;
					}
					nested = Args.create();
					args.put(name, nested);
				}
				mergeArgs(preferences.node(name), (IArgs) nested);
			}
		} catch (BackingStoreException e) {
			// what could be read is merged
		}
		return args;
	}

	/**
	 * Stores value under key, split into parts when it is longer than a preference value may be.
	 */
	public static void putLarge(IPreferences preferences, String key, String value) {
		int oldCount = preferences.getInt(key + SUFFIX_COUNT, -1);
		for (int i = 0; i < oldCount; i++) {
			preferences.remove(key + "." + i); //$NON-NLS-1$
		}
		preferences.remove(key + SUFFIX_COUNT);
		if (value == null || value.length() <= LARGE_CHUNK) {
			preferences.put(key, value);
			return;
		}
		preferences.remove(key);
		int count = (value.length() + LARGE_CHUNK - 1) / LARGE_CHUNK;
		for (int i = 0; i < count; i++) {
			preferences.put(key + "." + i, value.substring(i * LARGE_CHUNK, Math.min(value.length(), (i + 1) * LARGE_CHUNK))); //$NON-NLS-1$
		}
		preferences.put(key + SUFFIX_COUNT, count);
	}

	/**
	 * Stores secret encrypted under key; null or an empty secret removes it.
	 */
	public static void putSecret(IPreferences preferences, String key, Secret secret) {
		char[] chars = secret == null ? null : secret.getChars();
		if (chars == null || chars.length == 0) {
			preferences.remove(key);
			return;
		}
		preferences.put(key, encrypt(chars));
	}

	/**
	 * The numbers separated by commas.
	 */
	public static String toString(float[] values) {
		if (values == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(values[i]);
		}
		return sb.toString();
	}

	/**
	 * The numbers separated by commas.
	 */
	public static String toString(int[] values) {
		if (values == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(values[i]);
		}
		return sb.toString();
	}

	private PreferencesTools() {
	}
}
