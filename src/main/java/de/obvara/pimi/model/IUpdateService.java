/*
 * Declares a lookup of all update artifacts and of updates for a list of artifacts.
 */
package de.obvara.pimi.model;

import java.util.List;

public interface IUpdateService {

	List<UpdateArtifact> getArtifacts() throws PimiException;

	List<UpdateArtifact> getUpdates(List<Artifact> artifacts)
			throws PimiException;

}
