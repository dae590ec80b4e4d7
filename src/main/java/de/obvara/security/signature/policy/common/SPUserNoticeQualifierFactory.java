/*
 * Builds SPUserNoticeQualifier instances from nested arguments. The top level may hold
 * explicitText and a noticeReference group, and that group holds an organization and a
 * noticeNumbers group. Each notice number is converted to an int through ConverterRegistry.
 */
package de.obvara.security.signature.policy.common;

import de.obvara.security.signature.policy.CommonQualifierFactory;
import de.obvara.security.signature.policy.NoticeReference;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;

public class SPUserNoticeQualifierFactory extends
		CommonQualifierFactory<SPUserNoticeQualifier> {

	public static final String ARG_NOTICEREFERENCE = "noticeReference";

	public static final String ARG_EXPLICITTEXT = "explicitText";

	public static final String ARG_ORGANIZATION = "organization";

	public static final String ARG_NOTICENUMBERS = "noticeNumbers";

	public SPUserNoticeQualifierFactory() {
		super();
	}

	@Override
	protected String getOID() {
		return "1.2.840.113549.1.9.16.5.2";
	}

	public Class<SPUserNoticeQualifier> getResultType() {
		return SPUserNoticeQualifier.class;
	}

	@Override
	protected SPUserNoticeQualifier basicCreateInstance(IArgs args)
	        throws ObjectCreationException {
		String explicitText = ArgTools.getString(args, ARG_EXPLICITTEXT, null);
		// Stays null when no noticeReference group is given, so the qualifier then has only
		// explicit text.
		NoticeReference noticeReference = null;
		IArgs refArgs = ArgTools.getArgs(args, ARG_NOTICEREFERENCE, null);
		if (refArgs != null) {
			String organization = ArgTools.getString(refArgs, ARG_ORGANIZATION,
					null);
			IArgs numberArgs = ArgTools.getArgs(refArgs, ARG_NOTICENUMBERS,
					Args.create());
			int[] numbers = new int[numberArgs.size()];
			int i = 0;
			// Numbers are stored in the order the bindings are iterated; for example, values "3"
			// and "7" give {3, 7}.
			for (Iterator it = numberArgs.bindings(); it.hasNext();) {
				IArgs.IBinding binding = (IArgs.IBinding) it.next();
				try {
					numbers[i] = (Integer) ConverterRegistry.get().convert(
							binding.getValue(), Integer.class);
					// The index advances only after a successful conversion, since any failure
					// leaves the loop by an exception.
					i++;
				} catch (ConversionException e) {
					// A conversion failure is wrapped so that callers see only
					// ObjectCreationException.
					throw new ObjectCreationException(e);
				}
			}
			noticeReference = new NoticeReference(organization, numbers);
		}
		return new SPUserNoticeQualifier(noticeReference, explicitText);
	}

}
