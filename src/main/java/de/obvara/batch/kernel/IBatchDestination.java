package de.obvara.batch.kernel;

public interface IBatchDestination extends IBatchNode {

	/**
	 * Tell the destination whether the source file is to be copied.
	 * 
	 * This information may be used to adjust the visual appearance of the path
	 * or something else.
	 * 
	 * @return true if this destination will copy the source file.
	 */
	boolean isCopySource();

	/**
	 * Tell the destination whether the source file is to be cleaned up.
	 * 
	 * This information may be used to adjust the visual appearance of the path
	 * or something else.
	 * 
	 * @return true if this destination will delete the source file.
	 */
	boolean isDeleteSource();

	/**
	 * 
	 * @return True if the {@link IBatchDestination} is a target used by the
	 *         system to transfer the file, but the user inspected stream.<br>
	 *         In other wards : the file will be copied and/or deleted by the
	 *         {@link IBatchDestination}, but the {@link IBatchTarget} will
	 *         remain visible in an early stage.
	 */
	boolean isSystem();

	/**
	 * Transfers the proper file object described by <code>target</code> into
	 * this destination.
	 * 
	 * @param target
	 * @return An {@link IBatchTarget} that represents the transfered object in
	 *         the context of this destination.
	 * @throws BatchException
	 */
	IBatchTarget transfer(IBatchTarget target) throws BatchException;

}
