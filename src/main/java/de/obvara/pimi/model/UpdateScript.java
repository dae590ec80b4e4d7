package de.obvara.pimi.model;

import de.obvara.pimi.task.UpdateTask;

import java.util.List;

/**
 * A script for updating an {@link UpdateArtifact}: a list of tasks for a
 * platform.
 */
public class UpdateScript {

	/**
	 * Platform the listed tasks apply to.
	 */
	private String platform;

	private List<UpdateTask> tasks;
}
