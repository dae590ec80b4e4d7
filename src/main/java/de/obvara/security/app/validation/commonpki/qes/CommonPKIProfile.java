package de.obvara.security.app.validation.commonpki.qes;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Qualification profiles for reviews of CommonPKI compliant qualifications.
 * 
 * 
 */
public class CommonPKIProfile extends EnumItem {
	static private final IMessageBundle Msg = PACKAGE.Messages;

	public static final EnumMeta<CommonPKIProfile> META = getMeta(CommonPKIProfile.class);

	/**
	 * Use Common PKI detection for choosing a suitable qualification profile.
	 */
	public static final CommonPKIProfile QES_Auto = new CommonPKIProfile(
			"QES_Auto");

	/**
	 * Apply a basic qualification onto the signature.
	 */
	public static final CommonPKIProfile QES_Basic = new CommonPKIProfile(
			"QES_Basic");

	/**
	 * Apply a thorough qualification onto the signature.
	 */
	public static final CommonPKIProfile QES_SigG = new CommonPKIProfile(
			"QES_SigG");

	static {
		// QES_Auto is the default item of META.
		QES_Auto.setDefault();
	}

	public static final String ARG_QUALIFICATION_PROFILE = "qualificationProfile";

	public static CommonPKIProfile get(IArgs args) {
		// Returns null when the argument is absent rather than falling back to the default item.
		return (CommonPKIProfile) ArgTools.getEnumItem(args, META,
				ARG_QUALIFICATION_PROFILE, null);
	}

	public CommonPKIProfile(String name) {
		super(name);
		// The description is looked up under the key "<name>.description", e.g.
		// "QES_Basic.description".
		description = MessageTools.getMessage(this, name + ".description");
	}

	public String getDescription() {
		return description.getString();
	}

	private IMessage description;

}
