/*
 * Builds commitment type indications, policy references and qualifiers from loosely typed
 * arguments, and resolves policy documents. Each public create method returns an argument that
 * already has the target type unchanged. An IArgs map is expanded by the protected overload, and
 * anything else goes to the global converter registry, with conversion failures wrapped in
 * ObjectCreationException. The IArgs overloads read the keys named by the ARG constants and pass
 * every entry under qualifiers back through createQualifier. A parsed policy is cached on its
 * PolicyId under the private policy attribute, which lookupPolicy and SignaturePolicyValidator
 * read.
 */
package de.obvara.security.signature.policy;

import de.obvara.security.signature.policy.asn1.ASN1SignaturePolicy;
import de.obvara.security.signature.policy.common.CommitmentType;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.tag.Tag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PolicyTools {

	public static final String ARG_IMPLIED = "implied";

	public static final String ARG_OID = "oid";

	public static final String ARG_NAME = "name";

	public static final String ARG_HASH = "hash";

	public static final String ARG_LOCATOR = "locator";

	public static final String ARG_QUALIFIERS = "qualifiers";

	/**
	 * Key under which a PolicyId keeps its resolved IPolicy; only createPolicyReference writes it
	 * and only lookupPolicy reads it.
	 */
	private static final Attribute ATTR_POLICY = new Attribute("policy");

	public static ICommitmentTypeIndication createCommitmentTypeIndication(
			Object args) throws ObjectCreationException {
		if (args instanceof ICommitmentTypeIndication) {
			return (ICommitmentTypeIndication) args;
		}
		if (args instanceof IArgs) {
			return createCommitmentTypeIndication((IArgs) args);
		} else {
			try {
				return (ICommitmentTypeIndication) ConverterRegistry.get()
						.convert(args, ICommitmentTypeIndication.class);
			} catch (ConversionException e) {
				throw new ObjectCreationException(e);
			}
		}
	}

	protected static ICommitmentTypeIndication createCommitmentTypeIndication(
			IArgs args) throws ObjectCreationException {
		String oid = ArgTools.getString(args, ARG_OID, null);
		// Without an oid, the name must match a CommitmentType enum item, whose OID is used
		// instead. A given oid wins even if a name is also present.
		if (oid == null) {
			CommitmentType ct = (CommitmentType) ArgTools.getEnumItem(args,
					CommitmentType.META, ARG_NAME, (CommitmentType) null);
			if (ct == null) {
				throw new IllegalArgumentException(
						"Unknown commitment type.");
			}
			oid = ct.getOid();
		}
		CommitmentTypeIndication res = new CommitmentTypeIndication(oid);
		IArgs qualifiers = ArgTools.getArgs(args, ARG_QUALIFIERS, Args
				.create());
		// Only the binding values are used and the binding keys are ignored. A missing qualifiers
		// entry yields an empty Args, so nothing is added.
		Iterator iter = qualifiers.bindings();
		while (iter.hasNext()) {
			IArgs.IBinding binding = (IArgs.IBinding) iter.next();
			res.addQualifier(createQualifier((Object) binding.getValue()));
		}
		return res;
	}

	public static IPolicyReference createPolicyReference(Object args)
			throws ObjectCreationException {
		if (args instanceof IPolicyReference) {
			return (IPolicyReference) args;
		}
		if (args instanceof IArgs) {
			return createPolicyReference((IArgs) args);
		} else {
			try {
				return (IPolicyReference) ConverterRegistry.get()
						.convert(args, IPolicyReference.class);
			} catch (ConversionException e) {
				throw new ObjectCreationException(e);
			}
		}
	}

	protected static IPolicyReference createPolicyReference(IArgs args)
			throws ObjectCreationException {
		boolean implied = ArgTools.getBoolean(args, ARG_IMPLIED, false);
		// An implied policy returns at once, so oid, hash, locator and qualifiers are not read.
		if (implied) {
			return ImpliedPolicy.INSTANCE;
		}
		String oid = ArgTools.getString(args, ARG_OID, null);
		IDigest digest;
		try {
			digest = ArgTools.getDigest(args, ARG_HASH);
		} catch (IOException e) {
			throw new ObjectCreationException(e);
		}
		ILocator locator = ArgTools.getLocator(args, ARG_LOCATOR, null,
				LocatorFactory.get());
		PolicyId res = null;
		IPolicy policy = null;
		// Three cases. With no oid, a locator is required and its parsed policy must be an
		// IAutomationPolicy to supply the OID. With an oid and a locator, the document is parsed.
		// With an oid alone, the lookup runs on the new PolicyId, which has no attributes yet, so
		// policy stays null.
		if (oid == null) {
			if (locator == null) {
				throw new IllegalArgumentException(
						"Must specify either policy oid or locator.");
			}
			try {
				policy = parsePolicy(locator);
			} catch (IOException e) {
				throw new ObjectCreationException(e);
			}
			if (policy instanceof IAutomationPolicy) {
				String foundOid = ((IAutomationPolicy) policy).getOID();
				res = new PolicyId(foundOid);
			} else {
				throw new IllegalArgumentException(
						"Cannot read oid from unprocessable policy "
								+ locator.getFullName());
			}
		} else {
			res = new PolicyId(oid);
			if (locator == null) {
				policy = lookupPolicy(res);
			} else {
				try {
					policy = parsePolicy(locator);
				} catch (IOException e) {
					throw new ObjectCreationException(e);
				}
			}
		}
		res.setDigest(digest);
		// The policy attribute is set only when a document was parsed.
		if (policy != null) {
			res.setAttribute(ATTR_POLICY, policy);
		}
		IArgs qualifiers = ArgTools.getArgs(args, ARG_QUALIFIERS, Args
				.create());
		Iterator iter = qualifiers.bindings();
		while (iter.hasNext()) {
			IArgs.IBinding binding = (IArgs.IBinding) iter.next();
			res.addQualifier(createQualifier((Object) binding.getValue()));
		}
		return res;
	}

	public static IQualifier createQualifier(Object args)
			throws ObjectCreationException {
		if (args instanceof IQualifier) {
			return (IQualifier) args;
		}
		if (args instanceof IArgs) {
			return createQualifier((IArgs) args);
		} else {
			try {
				return (IQualifier) ConverterRegistry.get().convert(args,
						IQualifier.class);
			} catch (ConversionException e) {
				throw new ObjectCreationException(e);
			}
		}
	}

	protected static IQualifier createQualifier(IArgs args)
			throws ObjectCreationException {
		List tags = new ArrayList();
		String oid = ArgTools.getString(args, ARG_OID, null);
		// The oid tag is preferred and the name tag is used only when no oid is given. Both match
		// the tags that CommonQualifierFactory registers.
		if (oid == null) {
			String name = ArgTools.getString(args, ARG_NAME, null);
			if (name == null) {
				throw new IllegalArgumentException(
						"Qualifier OID or name must be given.");
			}
			tags.add(new Tag(CommonQualifierFactory.TAG_NAME, name));
		} else {
			tags.add(new Tag(CommonQualifierFactory.TAG_OID, oid));
		}
		IFactory factory = FactoryTools.lookupFactoryFor(IQualifier.class,
				tags);
		if (factory == null) {
			throw new IllegalArgumentException("Unknown qualifier type.");
		}
		// The whole argument map goes to the factory, so qualifier-specific keys pass through to
		// it.
		return (IQualifier) factory.createInstance(args);
	}

	public static IPolicy parsePolicy(ILocator locator) throws IOException {
		// String.equals is case-sensitive, so only the exact type "der" is parsed as ASN.1. Any
		// other type becomes an UnprocessablePolicy that keeps the raw locator.
		if ("der".equals(locator.getType())) {
			return ASN1SignaturePolicy.create(locator);
		} else {
			return new UnprocessablePolicy(locator);
		}
	}

	public static IPolicy lookupPolicy(IPolicyId policyId) {
		// Reads only the cached attribute and returns null when no policy was stored on this id.
		IPolicy res = (IPolicy) policyId.getAttribute(ATTR_POLICY);
		if (res != null) {
			return res;
		}
		if (res != null) {
			policyId.setAttribute(ATTR_POLICY, res);
		}
		return res;
	}

}
