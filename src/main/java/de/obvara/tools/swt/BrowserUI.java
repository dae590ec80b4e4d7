package de.obvara.tools.swt;

import de.obvara.tools.concurrent.ICompletable;
import de.obvara.tools.net.IUriProvider;
import de.obvara.tools.yalf.api.ILogger;

import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;

/**
 * A UI to open a browser and listening for a position change (to the
 * configured callback URL, which defaults to a "standard" value).
 * 
 */
public class BrowserUI {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * In milliseconds: 300_000 ms is 5 minutes.
	 */
	public static final int DEFAULT_TIMEOUT = 300_000;
	
	public static final String DEFAULT_CALLBACK_URL = "http://signlive.vendor.example/signme/";
	
	public static final IUriProvider DEFAULT_CALLBACK_URI_PROVIDER = new IUriProvider() {
		@Override
		public URI getUri() {
			return URI.create(DEFAULT_CALLBACK_URL);
		}
	};

	/**
	 * create a new {@link BrowserUI} for the url, listening to the callback
	 * notification from the browser.
	 * 
	 * The completable will be signaled accordingly upon event.
	 * 
	 */
	public static BrowserUI createBrowser(String url, ICompletable completable) {
		return new BrowserUI(url, completable);
	}

	/**
	 * One shared timer thread serves the timeouts of all instances.
	 */
	private static final Timer TIMER = new Timer();

	private long timeout = DEFAULT_TIMEOUT;

	private String label;

	private final String url;

	// define the callback URL on which we expect a "successful, failed or
	// canceled" notification from the browser:

	private String callbackUrl = "http://signlive.vendor.example/signme/"; //$NON-NLS-1$

	private final ICompletable completable;

	private TimerTask task;

	private SimpleBrowser browser;

	private boolean calledBack = false;

	protected BrowserUI(String url, ICompletable completable) {
		this.url = url;
		this.completable = completable;
		this.label = "browser " + url;
	}

	/**
	 * Cancel the current activity
	 * 
	 */
	protected void cancel() {
		// Resources are released before the completable is signalled, both here and in fail and
		// finish.
		release();
		getCompletable().cancel();
	}

	protected TimerTask createTimeoutTask() {
		// A timeout of zero or less disables the timeout task.
		if (getTimeout() <= 0) {
			return null;
		}
		TimerTask timeoutTask = new TimerTask() {

			@Override
			public void run() {
				Log.debug("{} browser timeout", this);
				// a timeout closes the browser immediately
				BrowserUI.this.cancel();
			}
		};
		TIMER.schedule(timeoutTask, getTimeout());
		return timeoutTask;
	}

	/**
	 * Signal a failure.
	 * 
	 * @param e
	 *            The failure signaled
	 */
	protected void fail(Throwable e) {
		release();
		getCompletable().fail(e);
	}

	protected void finish() {
		release();
		getCompletable().finish();
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public ICompletable getCompletable() {
		return completable;
	}

	public String getLabel() {
		return label;
	}

	protected Object getLogLabel() {
		return label;
	}

	public long getTimeout() {
		return timeout;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Open a browser with the configured URL and listen to the callback.
	 * 
	 */
	public void open() {
		// Single use: does nothing once the completable is done or while a browser is open.
		if (getCompletable().isDone() || browser != null) {
			return;
		}
		// we have to use different ways to listen for the change
		// - we use the callback URL (getCallbackUrl()) to
		// signal we are done (succeed or fail) via return
		// - as a "safeguard", we detect if the browser closes,
		// assuming cancelled, if no callback was earlier
		browser = new SimpleBrowser();
		browser.addLocationListener(new LocationListener() {

			private Exception lastException;

			@Override
			public void changed(LocationEvent e) {
				// we don't need to listen for this one
			}

			@Override
			public void changing(LocationEvent e) {
				String location = e.location;
				if (location == null) {
					return;
				}
				Log.debug("{} browser change location to {}", getLogLabel(), location);
				// A return to the start page ends the flow. It fails with an error page seen
				// earlier, or with an "unexpected return" if no callback arrived.
				if (location.endsWith("/start")) {
					if (lastException == null) {
						if (!calledBack) {
							Log.debug("{} browser complete", getLogLabel());
							lastException = new RuntimeException("sign-me unexpected return");
							fail(lastException);
						}
					} else {
						Log.debug("{} browser fail", getLogLabel());
						fail(lastException);
					}
					return;
				}
				// An error page is only remembered here; the failure is reported when the start
				// page follows.
				if (location.endsWith("/error")) {
					lastException = new RuntimeException("sign-me internal error");
					return;
				}
				// The callback is matched by prefix, and the outcome by the URL suffix. Any other
				// suffix counts as a failure.
				if (location.startsWith(getCallbackUrl())) {
					calledBack = true;
					if (location.endsWith("outcome=ok")) {
						Log.debug("{} browser complete", getLogLabel());
						finish();
					} else if (location.endsWith("outcome=fail")) {
						Log.debug("{} browser fail", getLogLabel());
						RuntimeException e2 = new RuntimeException("fail callback");
						fail(e2);
					} else if (location.endsWith("outcome=cancel")) {
						Log.debug("{} browser cancel", getLogLabel());
						cancel();
					} else {
						Log.warn("{} browser unexpected callback {}", getLogLabel(), location);
						RuntimeException e2 = new RuntimeException("sign-me unsupported callback");
						fail(e2);
					}
				}
			}

		});
		browser.addCloseListener(e -> {
			Log.debug("{} browser closed", getLogLabel());
			// Closing without a prior callback is treated as a cancel.
			if (!calledBack) {
				cancel();
			}
		});
		// The timeout is scheduled before the page loads, so it counts from opening.
		task = createTimeoutTask();
		browser.open(url);
	}

	/**
	 * Release all (external) resources.
	 * 
	 */
	protected void release() {
		// Fields are nulled, so calling this again is harmless.
		if (task != null) {
			task.cancel();
		}
		task = null;
		if (browser != null) {
			browser.close();
		}
		browser = null;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

}
