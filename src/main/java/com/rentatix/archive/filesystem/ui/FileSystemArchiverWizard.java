package com.rentatix.archive.filesystem.ui;

import com.rentatix.application.common.LocatorUseMemory;
import com.rentatix.archive.filesystem.FileSystemArchiver;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.document.model.IDocument;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.ResolverMixin;
import de.obvara.tools.expression.StaticArgsResolver;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

/**
 * A wizard for running {@link FileSystemArchiver}s.
 */
public class FileSystemArchiverWizard extends CommonWizard {

	private static final ILogger Log = com.rentatix.application.common.PACKAGE.Log;

	public final static String ARG_RESOLVER = "resolver"; //$NON-NLS-1$

	public final static String RESOLVER_ARGS = "args"; //$NON-NLS-1$

	/**
	 * Allows all values of the current wizard to be used in expressions.
	 */
	public final static String RESOLVER_WIZARD = "wizards"; //$NON-NLS-1$

	public static final String ARG_BROWSE = "browse"; //$NON-NLS-1$
	
	private final ResolverMixin resolver;

	/**
	 * @param args
	 *            A map containing additional optional attributes for running
	 *            your wizard.
	 */
	public FileSystemArchiverWizard(final IWizardFactory factory, final IArgs args) {
		super(factory, args);
		// Evaluator hooks forward to this wizard so subclasses can add resolvers and fallback
		// lookup.
		this.resolver = new ResolverMixin(this) {
			@Override
			protected void createExpressionEvaluator(
					MapResolver resolverMap) {
				// super default resolver
				super.createExpressionEvaluator(resolverMap);

				// wizard specific resolvers
				FileSystemArchiverWizard.this.createExpressionEvaluator(resolverMap);
			}

			protected Object evaluateFallback(String varName, IArgs modelArgs) throws EvaluationException {
				return FileSystemArchiverWizard.this.evaluateFallback(varName, modelArgs);
			}
		};
	}
	
	@Override
	protected void basicStart() {
		super.basicStart();

		// look for valid archiveDir - preferred over previous used path
		File archiveDir = null;
		try {
			String archiveDirArg = ArgTools.getString(getArgs(), FileSystemArchiver.ARG_ARCHIVEDIR, null);

			// The raw value only tests whether the argument was given; the evaluated name from
			// getArchiveDirName is what is used.
			if (!StringTools.isEmpty(archiveDirArg)) {
				String archiveDirName = (String) getTemplateEvaluator().evaluate(
						FileSystemArchiver.getArchiveDirName(getArgs()), Args.create());
				File profileDir = FileEnvironment.get().getProfileDir();
				archiveDir = FileTools.resolvePath(profileDir, archiveDirName);

				// A failure here clears archiveDir again, so the fallbacks are used.
				FileTools.checkDirectory(archiveDir, true, true, true);
			}
		} catch (EvaluationException e) {
			Log.warn(e.getMessage(), e);
		} catch (IOException e) {
			Log.warn(e.getMessage(), e);
			archiveDir = null;
		}

		// look for previously used location if no archiveDir specified
		if (Objects.isNull(archiveDir)) {
			// Keyed by this class name, matching what performFinishLocal stores, so each wizard
			// class remembers its own location.
			String lastLocation = LocatorUseMemory.get().getLocation("save", getClass().getName()); //$NON-NLS-1$
			if (!Objects.isNull(lastLocation)) {
				archiveDir = new File(lastLocation).getParentFile();
			}
		}
		
		if (Objects.isNull(archiveDir)) {
			archiveDir = FileEnvironment.get().getProfileDir();
		}
		
		// Requires a "document" argument holding an IDocument; otherwise this fails.
		ILocator locator = ((IDocument) getArgs().get("document")).getLocator(); //$NON-NLS-1$
		File file = new File(archiveDir, locator.getTypedName());
		
		// With "browse", the user picks any path; otherwise only the file name can be edited,
		// within the chosen directory.
		if (isBrowse()) {
			ArchiveLocatorPage p = new ArchiveLocatorPage();
			p.setDefaultPath(file.getAbsolutePath());
			p.setMayBeSkipped(false);
			// Starts incomplete so Finish stays disabled until a location is chosen.
			p.setPageComplete(false);
			addPage(p);
		} else {
			ArchiveFilenamePage p = new ArchiveFilenamePage();
			FileLocator defaultLocator = new FileLocator(file);
			p.setLocatorParent(defaultLocator.getParent());
			p.setLocatorType(defaultLocator.getType());
			p.setLocatorName(defaultLocator.getLocalName());
			p.setMayBeSkipped(false);
			addPage(p);
		}
	}

	/**
	 * Register the prefixed wizard resolver, the wizard arguments and all
	 * unprefixed model values.
	 */
	protected void createExpressionEvaluator(MapResolver resolver) {
		resolver.put(RESOLVER_WIZARD, createPrefixedResolver());
		resolver.put(RESOLVER_ARGS, new StaticArgsResolver(getArgs()));
		createUnprefixedResolver(resolver);
	}

	/**
	 * Create all model values that are part of this model with a prefix.
	 * 
	 * @return an {@link MapResolver} to be bound to {@link #RESOLVER_WIZARD}.
	 */
	final protected MapResolver createPrefixedResolver() {
		// Both prefixed and unprefixed values are also reachable under "wizards".
		MapResolver resolver = new MapResolver(true);
		createPrefixedResolver(resolver);
		createUnprefixedResolver(resolver);
		// unresolved names fall back to evaluateFallback
		resolver.setExceptionResolver(new IStringEvaluator() {

			@Override
			public Object evaluate(String varName, IArgs args)
					throws EvaluationException {
				return FileSystemArchiverWizard.this.evaluateFallback(varName, args);
			}
		});
		return resolver;
	}

	/**
	 * Create all model values that are part of this module. The default
	 * implementation does nothing.
	 */
	protected void createPrefixedResolver(MapResolver resolver) {
		// empty
	}

	/**
	 * Create all model values that are not part of this module. The default
	 * implementation does nothing.
	 */
	protected void createUnprefixedResolver(MapResolver resolver) {
		// empty
	}

	/**
	 * Evaluate model name from external context. The default implementation
	 * looks first for an argument resolver and delegates to it if available.
	 * Otherwise, an {@link EvaluationException} is thrown.
	 * 
	 * @return The looked up value
	 */
	@SuppressWarnings("unused")
	protected Object evaluateFallback(String varName, IArgs modelArgs)
			throws EvaluationException {
		IStringEvaluator argResolver = getArgResolver();
		if (argResolver != null) {
			// Delegates to the "resolver" argument when one is given; otherwise every unknown name
			// fails.
			return argResolver.evaluate(varName, modelArgs);
		}
		throw new EvaluationException("can't evaluate '" + varName + "'");
	}

	/**
	 * @return The {@link IStringEvaluator} to be used with fallback resolvers.
	 */
	protected IStringEvaluator getArgResolver() {
		// A "resolver" argument of any other type makes this cast throw.
		return (IStringEvaluator) ArgTools.getObject(getArgs(), ARG_RESOLVER, null);
	}

	/**
	 * An evaluator that resolves {@value #RESOLVER_WIZARD} for all attributes
	 * and {@value #RESOLVER_ARGS} for all wizard arguments.
	 */
	public IStringEvaluator getTemplateEvaluator() {
		return resolver.getTemplateEvaluator();
	}

	protected boolean isBrowse() {
		return ArgTools.getBoolean(getArgs(), ARG_BROWSE, false);
	}

	@Override
	protected boolean performFinishLocal() {
		// Remembers the chosen location only when a "locator" was committed, feeding the next
		// basicStart.
		ILocator locator = ArgTools.getLocator(getArgs(), "locator", null, null); //$NON-NLS-1$
		if (locator != null) {
			LocatorUseMemory memory = LocatorUseMemory.get();
			memory.setLocator("save", getClass().getName(), locator); //$NON-NLS-1$
		}

		// The location is remembered before the base finish, even if that finish later fails.
		return super.performFinishLocal();
	}

}
