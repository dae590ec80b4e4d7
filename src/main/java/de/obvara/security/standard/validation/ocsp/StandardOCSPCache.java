/*
 * Stores OCSP responses in a ConcurrentHashMap reached through a soft reference, so the garbage
 * collector may drop the whole map and it is rebuilt empty on next access. Every public operation
 * builds a key from certificate, issuer and URL and goes through getEntries and the basic*
 * helpers. start schedules cleanUp on a single daemon thread at cleanUpDelay intervals to evict
 * entries older than maxCachingTime, and stop shuts that executor down. The delay is read only
 * when start schedules the task, so it must be set before start.
 */
package de.obvara.security.standard.validation.ocsp;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.standard.validation.CertificateID;
import de.obvara.tools.component.CommonStartStop;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.date.DateEnvironment;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.cert.ocsp.BasicOCSPResp;

public class StandardOCSPCache implements IOCSPCache, IStartStop {

	/**
	 * Never read directly: getEntries recreates the map whenever this is null or has been cleared
	 * by the garbage collector.
	 */
	private SoftReference<Map<OCSPCacheKey, StandardOCSPCacheEntry>> entries;

	/**
	 * -1 turns off age-based eviction in cleanUp, 0 makes cacheResponse store nothing, and
	 * positive values are milliseconds.
	 */
	private long maxCachingTime = -1;

	/**
	 * Milliseconds before the first clean-up and between runs.
	 */
	private long cleanUpDelay = 60000L;

	/**
	 * A single daemon thread, so a pending clean-up never keeps the JVM from exiting.
	 */
	private ScheduledExecutorService executor = Executors
			.newScheduledThreadPool(1, new ThreadFactory() {

				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "TimeServer update thread");
					thread.setDaemon(true);
					return thread;
				}
			});

	/**
	 * Routes CommonStartStop's start and stop hooks back to this class's basic* methods.
	 */
	private final IStartStop livecycleHandler = new CommonStartStop() {
		@Override
		protected void basicStart() {
			StandardOCSPCache.this.basicStart();
		}

		@Override
		protected void basicStop() {
			StandardOCSPCache.this.basicStop();
		}

		@Override
		public boolean stopRequested(Set service) {
			return StandardOCSPCache.this.basicStopRequested(service);
		}

	};

	private Runnable cleanUpCommand = new Runnable() {

		@Override
		public void run() {
			cleanUp();
		}
	};

	public StandardOCSPCache() {
		super();
	}

	protected StandardOCSPCacheEntry basicLookupEntry(OCSPCacheKey key) {
		return getEntries().get(key);
	}

	protected void basicRemoveEntry(OCSPCacheKey key) {
		getEntries().remove(key);
	}

	protected void basicSetEntry(OCSPCacheKey key, StandardOCSPCacheEntry entry) {
		getEntries().put(key, entry);
	}

	protected void basicStart() {
		executor.scheduleWithFixedDelay(cleanUpCommand, getCleanUpDelay(),
				getCleanUpDelay(), TimeUnit.MILLISECONDS);
	}

	/**
	 * shutdownNow ends this executor for good, and scheduling on it afterwards is rejected.
	 */
	protected void basicStop() {
		executor.shutdownNow();
	}

	/**
	 * Agrees to stop regardless of the services passed.
	 */
	protected boolean basicStopRequested(Set service) {
		return true;
	}

	@Override
	public void cacheResponse(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate, String url,
			BasicOCSPResp response) {
		long cachingTime = getMaxCachingTime();
		if (cachingTime == 0) {
			// if max caching time is set to 0, cache response is simply ignored.
			return;
		}
		OCSPCacheKey key = createKey(certificate, issuerCertificate, url);
		StandardOCSPCacheEntry oldEntry = basicLookupEntry(key);
		// if there is no entry OR a more recent one (produced at)
		if ((oldEntry == null)
				|| (response.getProducedAt().after(oldEntry.getProducedAt()))) {
			StandardOCSPCacheEntry newEntry = new StandardOCSPCacheEntry();
			newEntry.setResponseObject(response);
			basicSetEntry(key, newEntry);
		}
	}

	protected void cleanUp() {
		Map<OCSPCacheKey, StandardOCSPCacheEntry> entries = getEntries();
		List<OCSPCacheKey> removals = new ArrayList<OCSPCacheKey>();
		// Works on a snapshot of the entries and removes keys only after the scan, so entries
		// added meanwhile are not inspected in this run.
		List<Entry<OCSPCacheKey, StandardOCSPCacheEntry>> elements = new ArrayList<Entry<OCSPCacheKey, StandardOCSPCacheEntry>>(
				entries.entrySet());
		for (Entry<OCSPCacheKey, StandardOCSPCacheEntry> entry : elements) {
			StandardOCSPCacheEntry cacheEntry = entry.getValue();
			// Read for each entry, so a change made through setMaxCachingTime takes effect during
			// a run already in progress.
			long deviation = getMaxCachingTime();
			// Eviction is strict. With a limit of 300000 ms, an entry created 300001 ms before now
			// is removed and one created exactly 300000 ms before stays. Any value below 0 skips
			// eviction.
			if ((deviation > -1)
					&& (DateEnvironment.get().now().getTime()
							- cacheEntry.getCreationTime().getTime() > deviation)) {
				removals.add(entry.getKey());
			}
		}
		Iterator<OCSPCacheKey> iter = removals.iterator();
		while (iter.hasNext()) {
			OCSPCacheKey key = iter.next();
			entries.remove(key);
		}
	}

	@Override
	public synchronized void clear() {
		// Dropping the reference is enough, because the next getEntries builds a new empty map.
		// Both methods are synchronized, so the swap cannot interleave with map creation.
		entries = null;
	}

	protected OCSPCacheKey createKey(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate, String url) {
		OCSPCacheKey key = new OCSPCacheKey();
		key.setCertificate(CertificateID.create(certificate));
		key.setIssuerCertificate(CertificateID.create(issuerCertificate));
		key.setUrl(url);
		return key;
	}

	public long getCleanUpDelay() {
		return cleanUpDelay;
	}

	/**
	 * Creates a fresh map when none exists yet, after clear, or after the soft reference was
	 * cleared. A map a caller still holds may by then be detached from the cache.
	 */
	protected synchronized Map<OCSPCacheKey, StandardOCSPCacheEntry> getEntries() {
		Map<OCSPCacheKey, StandardOCSPCacheEntry> map = null;
		if (entries != null) {
			map = entries.get();
		}
		if (map == null) {
			map = new ConcurrentHashMap<OCSPCacheKey, StandardOCSPCacheEntry>();
			entries = new SoftReference<Map<OCSPCacheKey, StandardOCSPCacheEntry>>(
					map);
		}
		return map;
	}

	/**
	 * The maximum time an item should be stored in the cache in milliseconds.
	 * 
	 * @return The maximum time; a value bigger than -1 will cause items in the
	 *         cache to get evicted once they are older than the maximum
	 *         caching time.
	 */
	public long getMaxCachingTime() {
		return maxCachingTime;
	}

	@Override
	public int getSize() {
		return getEntries().size();
	}

	@Override
	public boolean isStarted() {
		return livecycleHandler.isStarted();
	}

	@Override
	public BasicOCSPResp lookupResponse(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate, String url) {
		// Returns the stored response whatever its age or production time, or null when nothing is
		// stored under the key.
		OCSPCacheKey key = createKey(certificate, issuerCertificate, url);
		StandardOCSPCacheEntry entry = basicLookupEntry(key);
		if (entry == null) {
			return null;
		}
		return entry.getResponseObject();
	}

	@Override
	public BasicOCSPResp lookupResponse(IX509Certificate certificate,
			IX509PublicKeyCertificate issuerCertificate, String url, Date date) {
		OCSPCacheKey key = createKey(certificate, issuerCertificate, url);
		StandardOCSPCacheEntry entry = basicLookupEntry(key);
		if (entry == null) {
			return null;
		}
		// Serves only responses produced at or after the requested date. With producedAt at 1000
		// ms and date 1500 ms the result is null, while date 900 ms returns the response. A null
		// date skips the check.
		if (date != null && date.after(entry.getProducedAt())) {
			return null;
		}
		return entry.getResponseObject();
	}

	public void setCleanUpDelay(long cleanUpDelay) {
		this.cleanUpDelay = cleanUpDelay;
	}

	public void setMaxCachingTime(long maxCachingTime) {
		this.maxCachingTime = maxCachingTime;
	}

	@Override
	public void start() {
		livecycleHandler.start();
	}

	@Override
	public void stop() {
		livecycleHandler.stop();
	}

	@Override
	public boolean stopRequested(Set service) {
		return livecycleHandler.stopRequested(service);
	}
}
