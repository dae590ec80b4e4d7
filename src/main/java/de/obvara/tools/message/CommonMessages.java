package de.obvara.tools.message;

/**
 * Messages shared by all components (error titles and the like).
 */
public class CommonMessages {

	/**
	 * The bundle of this package. The constants below take their patterns once, at class load, in
	 * the default locale of that moment.
	 */
	private static final IMessageBundle Bundle = MessageTools.getMessageBundle(CommonMessages.class);

	public static final IMessage ErrorTitle = Bundle.getMessage("CommonMessages.ErrorTitle"); //$NON-NLS-1$

	public static final IMessage InternalError = Bundle.getMessage("CommonMessages.InternalError"); //$NON-NLS-1$

	public static final IMessage InternalErrorTitle = Bundle.getMessage("CommonMessages.InternalErrorTitle"); //$NON-NLS-1$

	public static final IMessage NoSelection = Bundle.getMessage("CommonMessages.NoSelection"); //$NON-NLS-1$

	private CommonMessages() {
	}
}
