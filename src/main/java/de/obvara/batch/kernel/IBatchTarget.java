package de.obvara.batch.kernel;

import de.obvara.tools.locator.ILocator;

import java.io.File;
import java.util.List;

/**
 * An implementors represents a node in a {@link BatchRun}. Typically, this is a
 * file and its respective parent folder.
 * 
 * Additionally it carries a state and might hold "messages" consisting of key
 * value pairs.
 * 
 */
public interface IBatchTarget extends IBatchNode {

	/**
	 * Attach the argument <code>file</code> to the actual path.
	 * 
	 * This is typically done to deliver associated files to e.g. an action.<br>
	 * For example in OCR-Processing you might want to create a tiff file in a
	 * temp folder and attach this to be able to remove the temp file when the
	 * BatchTarget goes to status ok.
	 * 
	 * Inner workings do not depend on any attached file (e.g. the target
	 * computes the status, not some attachment).
	 * 
	 * @param attached
	 */
	IBatchTarget attach(IBatchTarget attached) throws BatchException;

	/**
	 * Create an {@link IBatchTarget} with the same <code>kind</code> as this
	 * one.
	 * 
	 * A kind describes the context or reason why a target exists in the run.<br>
	 * At the moment this means: a quarantine kind is used for ignored or
	 * invalid files while a (target) kind is only selected for valid files.
	 * 
	 * @param parent
	 *            parent of the new target
	 * @param file
	 *            the underlying file the new target will act on
	 */
	IBatchTarget createEmpty(IBatchNode parent, File file);

	/**
	 * Create the {@link IBatchTarget} that can be transferred into a
	 * {@link IBatchDestination}.
	 * 
	 * Some {@link IBatchDestination} implementors will only transfer certain
	 * types (files e.g. ...)
	 * 
	 * Use this instead of directly using <code>target.transfer()</code>
	 * 
	 * @param destination
	 * @return An {@link IBatchTarget} that represents the file in this
	 *         <code>target</code> in the context of the new
	 *         <code>destination</code>.
	 * @throws BatchException
	 */
	IBatchTarget createTransferable(IBatchDestination destination)
			throws BatchException;

	/**
	 * @return True if this target does exist on filesystem
	 */
	boolean exists();

	/**
	 * 
	 * @return All {@link IBatchTarget}s that have been attached to this target.
	 */
	List<IBatchTarget> getAttachments();

	/**
	 * @param key
	 * @return
	 */
	Object getDataElement(Object key);

	/**
	 * Answer the {@link ILocator} that can be replayed if an
	 * {@link IBatchDestination} supports locator based access.
	 * 
	 * @return
	 */
	ILocator getLocator();

	/**
	 * Computes the next {@link IBatchDestination} id for target.
	 * 
	 * @return id of the next {@link IBatchDestination} the file should be sent
	 *         to.
	 */
	String getNextDestination();

	/**
	 * The reason for the current state of the target.
	 * 
	 * Will be displayed as a tooltip.
	 * 
	 * @return
	 */
	String getReason();

	/**
	 * @return A status describing the current state of the target.
	 */
	BatchTargetState getState();

	/**
	 * Passes this target's data elements on to the argument.
	 */
	void initTarget(IBatchTarget target);

	/**
	 * The path of a BatchTarget is always the full pathname of the underlying
	 * file including its name & extension.
	 * 
	 * The name is just that... the name. (no extension)
	 * 
	 * The BatchTarget is a folder representing a directory -> true
	 * 
	 * The BatchTarget is a file -> false
	 */
	boolean isFolder();

	/**
	 * @return
	 */
	boolean isReadOnly();

	/**
	 * Tells if current node is checked.
	 * 
	 * Use setChecked to modify selection status.
	 * 
	 * @return
	 */
	boolean isChecked();	
	
	/**
	 * Adds a key value pair to the data elements.
	 * 
	 * Will overwrite existing values for the same key.
	 * 
	 * @param key
	 * @param value
	 */
	void setDataElement(Object key, Object value);

	/**
	 * Sets the reason for the current state of the target.
	 * 
	 * Will be visible as a tooltip.
	 * 
	 * @param reason
	 */
	void setReason(String reason);

	/**
	 * Sets the state of the current target.
	 * 
	 * @param state
	 */
	void setState(BatchTargetState state);

	/**
	 * Set the checked state of current node.
	 * 
	 * @param checked
	 */
	void setChecked(boolean checked);	
	
}
