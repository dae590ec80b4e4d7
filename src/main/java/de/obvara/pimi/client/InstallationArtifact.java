/*
 * Wraps one locally installed Artifact read from a descriptor element. configure demands the root
 * name installationArtifact and passes its artifact child to Artifact.configure. The id and
 * version getters delegate to that artifact.
 */
package de.obvara.pimi.client;

import de.obvara.pimi.model.Artifact;
import de.obvara.pimi.model.ArtifactVersion;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;

public class InstallationArtifact implements IElementConfigurable {

	/**
	 * Created with the object and never reassigned, so getArtifact never returns null.
	 */
	private Artifact artifact = new Artifact();

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Any other root fails with ConfigurationException, which InstallationSite.parse rewraps
		// as IOException.
		if (!"installationArtifact".equals(element.getName())) {
			throw new ConfigurationException("installationArtifact required");
		}
		artifact.configure(element.element("artifact"));
	}

	public Artifact getArtifact() {
		return artifact;
	}

	public String getId() {
		return artifact.getId();
	}

	public ArtifactVersion getVersion() {
		return artifact.getVersion();
	}
}
