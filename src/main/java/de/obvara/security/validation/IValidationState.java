package de.obvara.security.validation;

import de.obvara.tools.attribute.IAttributeSupport;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * State codes skip 1: VALID is 0, UNKNOWN is 2 and INVALID is 3, with UNDEFINED at -1 for a check
 * that has not run. Code that compares these numbers must allow for the gap.
 */
public interface IValidationState extends IAttributeSupport {

	public static final int SEVERITY_ERROR = 0;
	public static final int SEVERITY_WARNING = 1;
	public static final int SEVERITY_INFO = 2;

	public static final int STATE_UNDEFINED = -1;
	public static final int STATE_VALID = 0;
	public static final int STATE_UNKNOWN = 2;
	public static final int STATE_INVALID = 3;

	public Set<Object> getAdditionalInfoObjects();

	public IValidationAspect getAspect(String name);

	public List<IValidationAspect> getAspects();

	public List<IValidationMessage> getMessages();

	public int getSeverity();

	public int getState();

	public IValidationTarget getValidationTarget();

	/**
	 * The date associated with the state. Validation states are time dependent.
	 * The date could be before, while and after the state of the
	 * {@link IValidationTarget} has been (meaningful) objectified.
	 * 
	 * @return The date associated with this state.
	 */
	public Date getValidationTime();

	public boolean isInvalid();

	public boolean isUndefined();

	public boolean isUnknown();
	
	public boolean isValid();

}
