/*
 * Base for security applications on a device that keep local authentication state, a PIN, a
 * prompt, a password provider and usage restrictions. authenticate() and deauthenticate() set the
 * authenticated flag around the superclass call and the basicDeauthenticate hook, and
 * authenticate() also records the time and resets the use count. checkRestriction() compares that
 * time and count with the configured limits, and subclasses are expected to call incUseCount for
 * each use. Prompts are expanded as templates, and expressions are resolved by reflection on this
 * object.
 */
package de.obvara.security.app.common;

import de.obvara.security.app.AuthenticationException;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.IDevice;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.ReflectiveResolver;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

/**
 * Abstract so that subclasses supply the device-specific work; the PIN, prompt and limits are set
 * through the setters before authenticating.
 */
public abstract class LocalSecurityApplication extends CommonSecurityApplication
		implements IStringEvaluator {

	/**
	 * When null, getPasswordProvider falls back to the provider of the global SecurityEnvironment.
	 */
	private IPasswordProvider passwordProvider;

	private String authenticationPrompt;

	/**
	 * Milliseconds from System.currentTimeMillis at the last successful authenticate, or -1 before
	 * any.
	 */
	private long authenticationTime;

	private boolean authenticated = false;

	private boolean batchMode = false;

	private Secret authenticationPin;

	/**
	 * Reset to zero on each successful authenticate and raised only by incUseCount.
	 */
	private int useCount;

	/**
	 * A value of zero or below, including the default -1, disables the count limit.
	 */
	private int restrictionCount = -1;

	/**
	 * Maximum milliseconds since authentication; zero or below, including the default -1, disables
	 * the time limit.
	 */
	private int restrictionTime = -1;

	/**
	 * A ReflectiveResolver over this instance, so expressions passed to evaluate are resolved
	 * against this object's own properties.
	 */
	private final IStringEvaluator resolver;

	/**
	 * The constructor of the default implementation.
	 *
	 * @param device
	 *            The device this security application belongs to
	 */
	protected LocalSecurityApplication(IDevice device) {
		super(device);
		resolver = new ReflectiveResolver(this);
		authenticationTime = -1;
		useCount = 0;
	}

	@Override
	public void authenticate() throws SecurityApplicationException {
		// An already authenticated application returns here, so a repeated call resets neither the
		// time nor the use count.
		if (isAuthenticated()) {
			return;
		}
		// The superclass runs first; if it throws, the time, count and flag stay as they were.
		super.authenticate();
		authenticationTime = System.currentTimeMillis();
		useCount = 0;
		authenticated = true;
	}

	/**
	 * Bring the device deauthenticated.
	 *
	 * @throws SecurityApplicationException
	 */
	protected void basicDeauthenticate() throws SecurityApplicationException {
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		// Disposal also drops the authenticated state, so isAuthenticated returns false
		// afterwards.
		authenticated = false;
	}

	/**
	 * Check if the usage restrictions still permit the use.
	 * <p>
	 * As long as
	 * <ul>
	 * <li>the actual usage count is lower than the restriction count
	 * </li>
	 * <li>the time since the last authentication does not exceed the
	 * restriction time
	 * </li>
	 * </ul>
	 * the use is permitted.
	 *
	 * @return <code>true</code> if the restrictions permit key use.
	 */
	protected boolean checkRestriction() {
		// With a restriction count of 3, the fourth use is refused: after three incUseCount calls
		// the use count is 3, and 3 <= 3 returns false.
		if (getRestrictionCount() > 0 && getRestrictionCount() <= getUseCount()) {
			return false;
		}
		if (getRestrictionTime() > 0) {
			long currentTime = System.currentTimeMillis();
			// With a restriction time of 60000 and authentication 70000 ms ago, 60000 < 70000
			// refuses use; while the time is still -1 the difference is about the current epoch
			// time, so any positive limit refuses.
			if (getRestrictionTime() < (currentTime - getAuthenticationTime())) {
				return false;
			}
		}
		return true;
	}


	@Override
	public void deauthenticate() throws SecurityApplicationException {
		// The flag is cleared before the hook runs, so the application counts as deauthenticated
		// even if basicDeauthenticate throws.
		authenticated = false;
		basicDeauthenticate();
	}


	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		return resolver.evaluate(expression, args);
	}

	/**
	 * @return Returns the authenticationPin.
	 */
	protected Secret getAuthenticationPin() {
		return authenticationPin;
	}

	/**
	 * @return Returns the authenticationPrompt.
	 */
	@Override
	public String getAuthenticationPrompt() {
		return authenticationPrompt;
	}

	protected String getAuthenticationPromptDefault() {
		return "";
	}

	protected String getAuthenticationPromptExpanded() {
		String def = getAuthenticationPromptDefault();
		String prompt = getAuthenticationPrompt();
		// A null or empty prompt is replaced by the subclass default.
		if (StringTools.isEmpty(prompt)) {
			prompt = def;
		}
		IStringEvaluator evaluator = TemplateEvaluator.get();
		Args context = Args.create();
		try {
			// The template can refer to the default prompt under the path prompt.default, which
			// lets a custom prompt embed the default text.
			ArgTools.putPath(context, "prompt.default", def);
			return (String) evaluator.evaluate(prompt, context);
		} catch (EvaluationException e) {
			// If template evaluation fails, the prompt is returned unexpanded.
			return prompt;
		}
	}

	public long getAuthenticationTime() {
		return authenticationTime;
	}

	@Override
	public IPasswordProvider getPasswordProvider() {
		if (passwordProvider == null) {
			return SecurityEnvironment.get().getPasswordProvider();
		}
		return passwordProvider;
	}

	@Override
	public int getRestrictionCount() {
		return restrictionCount;
	}

	@Override
	public int getRestrictionTime() {
		return restrictionTime;
	}

	@Override
	public int getUseCount() {
		return useCount;
	}

	@Override
	protected void handleAuthenticationFailed(
			AuthenticationException authenticationException)
			throws AuthenticationException {
		// The stored PIN is cleared before the superclass call, so the rejected PIN is no longer
		// held even when that call rethrows.
		setAuthenticationPin(Secret.EMPTY);
		super.handleAuthenticationFailed(authenticationException);
	}

	protected void incUseCount() {
		useCount = useCount + 1;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	@Override
	public boolean isBatchMode() {
		return batchMode;
	}

	@Override
	public boolean isValid() {
		// Validity depends only on disposal, not on whether the application is authenticated.
		return !isDisposed();
	}

	@Override
	public void setAuthenticationPin(Secret authenticationPin) {
		this.authenticationPin = authenticationPin;
	}

	@Override
	public void setAuthenticationPrompt(String authenticationPrompt) {
		this.authenticationPrompt = authenticationPrompt;
	}

	@Override
	public void setBatchMode(boolean batchmode) {
		this.batchMode = batchmode;
	}

	@Override
	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		this.passwordProvider = passwordProvider;
	}

	@Override
	public void setRestrictionCount(int count) {
		this.restrictionCount = count;
	}

	@Override
	public void setRestrictionTime(int timeout) {
		this.restrictionTime = timeout;
	}

}
