/*
 * Tracks what is installed under a root location and which update services to ask. reload clears
 * the artifact list, then parses every entry of the .pimi directory under the root into an
 * InstallationArtifact. collectUpdates sends the current artifacts to each registered service in
 * turn and merges the answers. The root defaults to the FileEnvironment base directory. The
 * artifact list reflects only the last reload plus any manual register or unregister calls.
 */
package de.obvara.pimi.client;

import de.obvara.pimi.model.IUpdateService;
import de.obvara.pimi.model.PimiException;
import de.obvara.pimi.model.UpdateArtifact;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.infoset.DocumentTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.yalf.api.ILogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class InstallationSite {

	public static final String DIR_META = ".pimi";

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Set by the constructor; it can become null only via setRoot(null), in which case getRoot
	 * falls back to the current directory.
	 */
	private ILocator root;

	private final List<IUpdateService> updateServices = new ArrayList<>();

	private final List<InstallationArtifact> artifacts = new ArrayList<>();

	public InstallationSite() {
		super();
		setRoot(new FileLocator(FileEnvironment.get().getBaseDir()));
	}

	public void addUpdateService(IUpdateService updateService) {
		this.updateServices.add(updateService);
	}

	/**
	 * Results are concatenated in service order with duplicates kept; a PimiException from any
	 * service ends the call, and results gathered so far are dropped.
	 */
	public List<UpdateArtifact> collectUpdates() throws PimiException {
		ArrayList<UpdateArtifact> updates = new ArrayList<>();
		for (IUpdateService updateService : getUpdateServices()) {
			collectUpdates(updateService, updates);
		}
		return updates;
	}

	protected void collectUpdates(IUpdateService updateService,
			List<UpdateArtifact> updates) throws PimiException {
		updates.addAll(updateService.getUpdates(getArtifacts().stream()
				.map(a -> a.getArtifact()).collect(Collectors.toList())));
	}

	/**
	 * @return Returns the artifacts.
	 */
	public List<InstallationArtifact> getArtifacts() {
		return artifacts;
	}

	/**
	 * @return Returns the root.
	 */
	public ILocator getRoot() {
		// The fallback locator is built anew on each call and is not stored.
		if (root == null) {
			return new FileLocator(".");
		}
		return root;
	}

	public List<IUpdateService> getUpdateServices() {
		return updateServices;
	}

	/**
	 * Returns null for a missing entry so reload can log and skip it; a configuration error is
	 * rethrown as IOException.
	 */
	protected InstallationArtifact parse(ILocator locator) throws IOException {
		if (!locator.exists()) {
			return null;
		}
		IElement element = DocumentTools.parse(locator).getRootElement();
		InstallationArtifact artifact = new InstallationArtifact();
		try {
			artifact.configure(element);
		} catch (ConfigurationException e) {
			throw new IOException(e);
		}
		return artifact;
	}

	public void registerArtifact(InstallationArtifact artifact) {
		artifacts.add(artifact);
	}

	public void reload() throws IOException {
		Log.info("{} reload @ {}", this, getRoot());
		// Clearing first means a failure part-way leaves only the artifacts read before it.
		reset();
		ILocator repository = getRoot().getChild(DIR_META);
		// A missing .pimi directory leaves the list empty and returns normally, without an
		// exception.
		if (!repository.exists()) {
			Log.warn("{} repository not found", this);
			return;
		}
		for (ILocator artifactLocator : repository.listLocators(null)) {
			try {
				// FileNotFoundException is swallowed per entry; any other IOException aborts the
				// remaining entries and propagates to the caller.
				InstallationArtifact artifact = parse(artifactLocator);
				if (artifact == null) {
					Log.warn("{} skipped {}", this, artifactLocator);
				} else {
					Log.debug("{} loaded {}, {}", this, artifactLocator,
							artifact);
					registerArtifact(artifact);
				}
			} catch (FileNotFoundException e) {
				// silently skip
			}
		}
	}

	public void removeUpdateService(IUpdateService updateService) {
		this.updateServices.remove(updateService);
	}

	/**
	 * Clears artifacts only; registered update services stay.
	 */
	protected void reset() {
		artifacts.clear();
	}

	/**
	 * @param root
	 *            The root to set.
	 */
	public void setRoot(ILocator root) {
		this.root = root;
	}

	public void unregisterArtifact(InstallationArtifact artifact) {
		artifacts.remove(artifact);
	}

}
