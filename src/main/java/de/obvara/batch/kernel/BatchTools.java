package de.obvara.batch.kernel;

public class BatchTools {

	/**
	 * @param target
	 * @return A local path describing the position of this item relative to the
	 *         root
	 */
	public static String getLocalPath(IBatchTarget target) {
		String lp;
		if (target.getParent() instanceof IBatchTarget) {
			lp = getLocalPath((IBatchTarget) target.getParent());
		} else {
			lp = ".";
		}
		// Builds the path recursively up to the first parent that is not a target, e.g.
		// "./folder/file" for a file under a root folder.
		return lp + "/" + target.getName();
	}

}
