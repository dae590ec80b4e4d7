/*
 * Reads the mail and the mailet back out of a functor call's args under the keys FunctorMailet
 * uses; a null call gives null.
 */
package de.obvara.mailet.common;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctorCall;

import org.apache.mailet.Mail;
import org.apache.mailet.Mailet;

public class MailetTools {

	public static Mail getMail(IFunctorCall call) {
		if (call == null) {
			return null;
		}
		IArgs args = call.getArgs();
		// Init and destroy calls put no mail entry into their args.
		return (Mail) args.get(FunctorMailet.ARG_MAIL);
	}

	public static Mailet getMailet(IFunctorCall call) {
		if (call == null) {
			return null;
		}
		IArgs args = call.getArgs();
		return (Mailet) args.get(FunctorMailet.ARG_MAILET);
	}

}
