package de.obvara.tools.activity;

/**
 * Asks the user to visit a web page (e.g. to confirm a remote signature). The request is handed
 * to the {@link IActivityHandler} registered for {@link #TAG}; the handler ends it when the user
 * is done. Without a handler the request fails.
 */
public class RequestHttpInteraction extends CommonActivity<Object, IActivity<?>> {

	public static final String TAG = "requestHttpInteraction"; //$NON-NLS-1$

	private final String url;

	public RequestHttpInteraction(String url) {
		// A request with no parent activity.
		this(null, url);
	}

	public RequestHttpInteraction(IActivity<?> parent, String url) {
		super(parent);
		this.url = url;
	}

	@Override
	protected void execute() throws Exception {
		IActivityHandler handler = getActivityHandler(TAG);
		if (handler == null) {
			// Unlike RequestConfirmation there is no default answer, so a missing handler fails
			// the request instead of returning.
			throw new IllegalStateException("no handler for interaction with " + url); //$NON-NLS-1$
		}
		handler.activityEnter(this);
	}

	public String getUrl() {
		return url;
	}
}
