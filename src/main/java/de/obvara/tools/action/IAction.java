package de.obvara.tools.action;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

/**
 * A user command: a functor with an id, presentation (label, tip, icon) and state (enabled,
 * checked) depending on the call context.
 */
public interface IAction extends IFunctor<Object> {

	public String getDescription();

	public String getIconName();

	public String getId();

	public String getLabel();

	public String getTip();

	/**
	 * State depends on the call, so it must be asked again for each call context.
	 */
	public boolean isChecked(IFunctorCall call);

	public boolean isEnabled(IFunctorCall call);

	/**
	 * Performing does not check isEnabled; callers have to.
	 */
	@Override
	public Object perform(IFunctorCall call) throws FunctorException;
}
