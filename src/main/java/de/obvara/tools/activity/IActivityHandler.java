package de.obvara.tools.activity;

/**
 * Carries out activities that need the user (e.g. shows a confirmation dialog) and ends them with
 * the user's answer.
 */
public interface IActivityHandler {

	/**
	 * Takes over the activity. It may be ended after this returns, since callers wait in get.
	 */
	public <R> void activityEnter(IActivity<R> activity);
}
