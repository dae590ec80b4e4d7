package de.obvara.tools.license;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import de.obvara.tools.locator.ILocator;

/**
 * The licence state of the running program: the licences imported and verified, the products
 * installed and the accounts they grant. A licence counts only when its signature verifies
 * against the licence issuer's certificate and it is within its validity; without such a
 * licence every check answers "not authorized" and every account refuses.
 * <p>
 * Imported licences are kept in the licence directory ({@code ~/.obvara/licenses}) and read
 * again (and verified again) on start.
 */
public class LicenseEnvironment {

	/** Licence property holding the licence level. */
	public static final String LICPROP_LEVEL = "level";

	public static final String LEVEL_BASIC = "basic";

	public static final String LEVEL_PROFESSIONAL = "professional";

	public static final String LEVEL_ENTERPRISE = "enterprise";

	/**
	 * Levels are ranked by their position in this list: basic, then professional, then enterprise.
	 * A licence of a higher level also authorizes every lower level.
	 */
	private static final List<String> LEVELS = List.of(LEVEL_BASIC, LEVEL_PROFESSIONAL,
			LEVEL_ENTERPRISE);

	/**
	 * The licence issuer certificates licences must be signed with. The issuer's certificate is
	 * not part of these sources, so the list is empty and no licence verifies.
	 */
	private static final List<X509Certificate> ISSUERS = Collections.emptyList();

	private static final String EXTENSION = ".lic";

	private static final Logger LOG = Logger.getLogger(LicenseEnvironment.class.getName());

	/**
	 * Created lazily by get() and guarded by the class lock that get() holds.
	 */
	private static LicenseEnvironment instance;

	/**
	 * Copy-on-write, so the validity scans can iterate while an import replaces a licence.
	 */
	private final List<License> licenses = new CopyOnWriteArrayList<>();

	private final Map<String, LicenseProduct> products = new HashMap<>();

	private final Map<String, LicenseAccount> accounts = new HashMap<>();

	/**
	 * Keyed by identity, because every ticket is a fresh Object. Two runs on the same account stay
	 * separate entries.
	 */
	private final Map<Object, String> automations = new IdentityHashMap<>();

	private final Path directory;

	/**
	 * Stored licences load inside the constructor. An override of loadStored therefore runs before
	 * the subclass's own fields are set.
	 */
	protected LicenseEnvironment(Path directory) {
		this.directory = directory;
		loadStored();
	}

	public static synchronized LicenseEnvironment get() {
		if (instance == null) {
			instance = new LicenseEnvironment(Paths.get(System.getProperty("user.home"), ".obvara",
					"licenses"));
		}
		return instance;
	}

	/**
	 * Reads every "*.lic" file. A file that fails to read, parse or verify is logged and skipped,
	 * so the rest still load. A missing directory means no licences and no error.
	 */
	protected void loadStored() {
		if (directory == null || !Files.isDirectory(directory)) {
			return;
		}
		try (DirectoryStream<Path> files = Files.newDirectoryStream(directory, "*" + EXTENSION)) {
			for (Path file : files) {
				try {
					addLicense(License.parse(Files.readAllBytes(file), ISSUERS));
				} catch (LicenseException | IOException e) {
					LOG.log(Level.WARNING, "licence " + file + " ignored: " + e.getMessage());
				}
			}
		} catch (IOException e) {
			LOG.log(Level.WARNING, "licence directory " + directory + " unreadable", e);
		}
	}

	/**
	 * Licence ids stay unique in the list: a licence with an id already present replaces the
	 * earlier one.
	 */
	private void addLicense(License license) {
		licenses.removeIf(l -> l.getId().equals(license.getId()));
		licenses.add(license);
	}

	/**
	 * Reads, verifies and keeps the licence the locator points to.
	 *
	 * @throws LicenseException
	 *             when the licence cannot be read or verified
	 */
	public void importLicense(ILocator locator) throws LicenseException {
		byte[] data;
		try (InputStream is = locator.getInputStream()) {
			data = is.readAllBytes();
		} catch (IOException e) {
			throw new LicenseException("licence cannot be read", e);
		}
		// Parsed and verified before anything is written, so a rejected licence never reaches the
		// directory.
		License license = License.parse(data, ISSUERS);
		try {
			Files.createDirectories(directory);
			// The file name keeps only letters, digits, dot, underscore and dash; "A/B 1" becomes
			// "A_B_1.lic". Importing the same id again overwrites its file.
			String name = license.getId().replaceAll("[^A-Za-z0-9._-]", "_") + EXTENSION;
			Files.write(directory.resolve(name), data);
		} catch (IOException e) {
			throw new LicenseException("licence cannot be stored", e);
		}
		// Added to memory only after the file is written, so a failed write leaves the licence
		// unused.
		addLicense(license);
	}

	/**
	 * All licences known, valid or not.
	 */
	public List<License> getLicenses() {
		return new ArrayList<>(licenses);
	}

	/**
	 * The licences within their validity now.
	 */
	protected List<License> getValidLicenses() {
		// One instant is used for every licence, so a single scan cannot mix two moments.
		Date now = new Date();
		List<License> result = new ArrayList<>();
		for (License license : licenses) {
			if (license.isValidAt(now)) {
				result.add(license);
			}
		}
		return result;
	}

	public synchronized void installProduct(LicenseProduct product) {
		products.put(product.getId(), product);
	}

	public synchronized LicenseProduct getProduct(String id) {
		return products.get(id);
	}

	protected boolean isAuthorizedLevel(String level) {
		// A level outside LEVELS ranks -1. A licence whose value is outside LEVELS therefore meets
		// no known level.
		int required = LEVELS.indexOf(level);
		for (License license : getValidLicenses()) {
			LicenseProperty property = license.getProperty(LICPROP_LEVEL);
			// Lower-cased first, so "Professional" ranks as professional.
			if (property != null && LEVELS.indexOf(property.getValue().toLowerCase()) >= required) {
				return true;
			}
		}
		return false;
	}

	public boolean isAuthorizedBasic() {
		return isAuthorizedLevel(LEVEL_BASIC);
	}

	public boolean isAuthorizedProfessional() {
		return isAuthorizedLevel(LEVEL_PROFESSIONAL);
	}

	/**
	 * The largest numeric value of the property among the valid licences (unlimited wins),
	 * null when none defines it.
	 */
	public LicenseProperty getLicensePropertyMaxGlobal(String name) {
		return maxProperty(null, name);
	}

	/**
	 * A null productId takes licences of any product.
	 */
	protected LicenseProperty maxProperty(String productId, String name) {
		LicenseProperty max = null;
		for (License license : getValidLicenses()) {
			if (productId != null && !productId.equals(license.getProduct())) {
				continue;
			}
			LicenseProperty property = license.getProperty(name);
			if (property == null) {
				continue;
			}
			// The first property found becomes the maximum, and a non-numeric maximum is replaced
			// by the next property. Once the maximum is unlimited it stays. Values 5, unlimited,
			// 10 give unlimited; values 5, 10 give 10.
			if (max == null || !max.isNumeric()) {
				max = property;
			} else if (property.isNumeric() && max.getValueInt() != -1
					&& (property.getValueInt() == -1 || property.getValueInt() > max.getValueInt())) {
				max = property;
			}
		}
		return max;
	}

	/**
	 * Whether a valid licence grants the property with the value.
	 */
	public EnumLicenseState getLicensePropertyWithValueStateGlobal(String name, String value) {
		// UNDEFINED when no valid licence has the property. NOT_AUTHORIZED when some have it but
		// none with the value. The first case-insensitive match answers AUTHORIZED.
		EnumLicenseState state = EnumLicenseState.UNDEFINED;
		for (License license : getValidLicenses()) {
			LicenseProperty property = license.getProperty(name);
			if (property == null) {
				continue;
			}
			if (property.getValue().equalsIgnoreCase(value)) {
				return EnumLicenseState.AUTHORIZED;
			}
			state = EnumLicenseState.NOT_AUTHORIZED;
		}
		return state;
	}

	LicenseProperty findAccountProperty(String productId, String name) {
		return maxProperty(productId, name);
	}

	/**
	 * The account of a product as granted by the licences (a null product means any licence).
	 */
	public synchronized ILicenseAccount getLicenseAccount(String productId, String name) {
		// One account per product and name, cached, so every call returns the same object. A null
		// product gives the key "null/name".
		return accounts.computeIfAbsent(productId + "/" + name,
				k -> new LicenseAccount(this, productId, name));
	}

	/**
	 * The account whose default quantity (for licences enabling it without a quantity) may be
	 * set.
	 */
	public ILicenseAccount getLicenseAccountDefault(String productId, String name) {
		// Returns the very same object as getLicenseAccount.
		return getLicenseAccount(productId, name);
	}

	/**
	 * Charges units to the named account of any valid licence.
	 *
	 * @throws LicenseException
	 *             when not licensed or used up
	 */
	public void withdraw(String accountName, int units) throws LicenseException {
		getLicenseAccount(null, accountName).withdraw(units);
	}

	/**
	 * Starts one automated run charged to the named account.
	 *
	 * @return the ticket to hand to {@link #stopAutomation(Object)}
	 * @throws LicenseException
	 *             when automation is not licensed or used up
	 */
	public Object startAutomation(String accountName) throws LicenseException {
		// Charged first, so a refusal throws before any run is recorded. Stopping a run gives no
		// unit back.
		withdraw(accountName, 1);
		Object ticket = new Object();
		// The map is guarded by its own monitor, not by this object's lock.
		synchronized (automations) {
			automations.put(ticket, accountName);
		}
		return ticket;
	}

	/**
	 * Ends the run of a ticket; null (no run started) is ignored.
	 */
	public void stopAutomation(Object ticket) {
		if (ticket == null) {
			return;
		}
		synchronized (automations) {
			automations.remove(ticket);
		}
	}

	/**
	 * Number of automated runs in progress.
	 */
	public int getAutomationCount() {
		synchronized (automations) {
			return automations.size();
		}
	}
}
