package com.rentatix.application.contribution;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.feature.IObjectFeature;
import de.obvara.tools.feature.IObjectFeatureImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

/**
 * Finds the implementation of an object feature among the {@link CommonFeatureContribution}s:
 * those registered here and those named in
 * <code>META-INF/services/com.rentatix.application.contribution.CommonFeatureContribution</code>.
 */
public class FeatureContributionTools {

	/**
	 * Contributions registered here or found by the service loader, in the order they were added;
	 * guarded by the class lock.
	 */
	private static final List<CommonFeatureContribution> contributions = new ArrayList<CommonFeatureContribution>();

	private static boolean loaded;

	public static synchronized List<CommonFeatureContribution> getContributions() {
		if (!loaded) {
			// Set before loading, so a contribution that calls back into this method while it is
			// being created does not start a second load.
			loaded = true;
			Iterator<CommonFeatureContribution> it = ServiceLoader
					.load(CommonFeatureContribution.class, FeatureContributionTools.class.getClassLoader()).iterator();
			while (true) {
				try {
					// Both hasNext and next can throw for a bad provider entry; keeping them
					// inside the try skips that entry and goes on with the rest.
					if (!it.hasNext()) {
						break;
					}
					CommonFeatureContribution contribution = it.next();
					boolean known = false;
					for (CommonFeatureContribution c : contributions) {
						// Compared by class, not by equals, so a service whose class was already
						// registered by hand is not added again.
						known |= c.getClass() == contribution.getClass();
					}
					if (!known) {
						contributions.add(contribution);
					}
				} catch (ServiceConfigurationError | LinkageError e) {
					// a contribution that cannot be loaded here is left out
				}
			}
		}
		// A copy, so callers can iterate while contributions are registered or removed.
		return new ArrayList<CommonFeatureContribution>(contributions);
	}

	/**
	 * The first implementation of the feature for the object, contributed for the subject (the
	 * processor showing the object), or null.
	 */
	public static IObjectFeatureImpl lookupFeatureImpl(IObjectFeature feature, Object object, Object subject) {
		if (!(subject instanceof IProcessor)) {
			return null;
		}
		// The list is a copy, so this loop runs outside the lock.
		for (CommonFeatureContribution contribution : getContributions()) {
			IObjectFeatureImpl impl = contribution.lookupFeatureImpl(feature, object, (IProcessor) subject);
			if (impl != null) {
				return impl;
			}
		}
		return null;
	}

	public static synchronized void registerContribution(CommonFeatureContribution contribution) {
		// Loads the services first, so they come before contributions registered by hand and are
		// asked first by lookupFeatureImpl.
		getContributions();
		// Checked with equals, so a second instance of an already listed class is still added.
		if (!contributions.contains(contribution)) {
			contributions.add(contribution);
		}
	}

	public static synchronized void unregisterContribution(CommonFeatureContribution contribution) {
		contributions.remove(contribution);
	}

	private FeatureContributionTools() {
	}
}
