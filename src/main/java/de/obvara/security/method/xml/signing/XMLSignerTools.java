package de.obvara.security.method.xml.signing;

import de.obvara.security.method.ades.AdESSignerTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Map;

/**
 * This class holds constants and tools to model the XML specific sections in
 * the xml description of signers.
 * 
 */
public class XMLSignerTools extends AdESSignerTools {

	/**
	 * One shared factory serves every call; createTransformation maps its NoSuchAlgorithmException
	 * to ObjectCreationException.
	 */
	private static final TransformationFactory transformationFactory = new TransformationFactory();

	public static final String TRANSFORM_ALGORITHM = "algorithm";

	public static final String TRANSFORM_EXPRESSION = "expression";

	public static final String TRANSFORM_FILTER = "filter";

	public static final String REFERENCE_TRANSFORMS = "transforms";

	public static final String REFERENCE_URI = "uri";

	/**
	 * Convenience to create a complete {@link ISignatureTarget} from a
	 * specification.
	 * 
	 * <pre>
	 * {@code
	 * <signatureTargets>
	 *   <signatureTarget signatureElementId="signatureElement">
	 *     <uri>signatureElement</uri>
	 *     <signature-field>sig2</signature-field>
	 *     <pkcs7Start>93049ADF</pkcs7Start>
	 *     <transforms>
	 *        <transform>
	 *           <algorithm>urn:ietf:params:xml:ns:cpxmlsig:Enveloped</algorithm>
	 *        </transform>
	 *     </transforms>
	 *   </signatureTarget>
	 * <signatureTargets>
	 * }
	 * </pre>
	 * 
	 * @param args
	 *            The signature target specification.
	 * 
	 * @return The newly created {@link ISignatureTarget}
	 * 
	 * @throws ObjectCreationException
	 *             if an unsupported transformation is configured in
	 *             {@code args}.
	 */
	public static ISignatureTarget createSignatureTarget(IArgs args)
			throws ObjectCreationException {
		// A null args yields a target with a null uri and no transformations, since getArgs then
		// falls back to an empty Args.
		String uri = null;
		if (null != args) {
			uri = (String) args.get(REFERENCE_URI);
		}
		XMLSignatureTarget signatureTarget = new XMLSignatureTarget(uri);

		IArgs transforms = ArgTools.getArgs(args, REFERENCE_TRANSFORMS,
				Args.create());
		// Transformations are added in configuration order, which is the order they are applied
		// when the reference is processed.
		for (int i = 0; i < transforms.size(); i++) {
			signatureTarget.addTransformation(createTransformation(ArgTools
					.toArgs(transforms.get(i))));
		}
		return signatureTarget;
	}

	/**
	 * See {@link #createSignatureTarget(IArgs)}. A single transformation from
	 * the configuration
	 * 
	 * <pre>
	 * {@code
	 * <transform algorithm="...">
	 *    <expression>...</expression>
	 * 	  <filter>...</filter>
	 * </transform>
	 * }
	 * </pre>
	 * 
	 * @param args
	 * @return The newly created {@link ITransformation}.
	 * 
	 * @throws ObjectCreationException
	 *             if the transformation is not supported.
	 */
	public static ITransformation createTransformation(IArgs args)
			throws ObjectCreationException {
		// expression, filter and algorithm are supported.
		String algorithm = ArgTools.getString(args, TRANSFORM_ALGORITHM, null);
		// Missing entries stay null; the factory decides which of algorithm, filter and expression
		// each kind needs.
		String filter = ArgTools.getString(args, TRANSFORM_FILTER, null);
		String expression = ArgTools.getString(args, TRANSFORM_EXPRESSION,
				null);

		try {
			return transformationFactory.createTransformation(algorithm,
					filter, expression);
		} catch (NoSuchAlgorithmException e) {
			// Callers see only ObjectCreationException, with the original failure kept as cause.
			throw new ObjectCreationException(e.getLocalizedMessage(), e);
		}
	}

	public static String getBaseUri(IArgs contextArgs) {
		return ArgTools.getString(contextArgs, "baseUri", null);
	}

	@SuppressWarnings("unchecked")
	public static Map<String, String> getNamespaces(IArgs contextArgs) {
		// Without a "namespaces" entry an immutable empty map is returned, so callers must not add
		// to it.
		return ArgTools.getMap(contextArgs, "namespaces",
				Collections.EMPTY_MAP);
	}

	public static String getParentNodeCreate(IArgs contextArgs) {
		return ArgTools.getString(contextArgs, "parentNodeCreate",
				null);
	}

	public static String getParentNodeLookup(IArgs contextArgs) {
		return ArgTools.getString(contextArgs,
				"parentNodeLookup", null);
	}

	public static String getSignatureElementId(IArgs contextArgs) {
		return ArgTools.getString(contextArgs,
				"signatureElementId", null);
	}

	/**
	 * Defaults to false when the "etsi_119132" entry is absent.
	 */
	public static boolean isETSI_119_132(IArgs contextArgs) {
		return ArgTools.getBoolean(contextArgs,
				"etsi_119132", false);
	}
}
