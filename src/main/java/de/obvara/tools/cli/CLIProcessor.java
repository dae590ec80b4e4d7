package de.obvara.tools.cli;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a command line. Options are processed in groups: a main option with the auxiliary options
 * following it (auxiliary options before the first main option join the first group). For each
 * group the main option is initialised, the auxiliary options are processed, then the main
 * option. A bare argument is taken as a main option by the first argument processor that accepts
 * it.
 */
public class CLIProcessor implements ICLIProcessor {

	/**
	 * An option with its processor.
	 */
	protected static class Step {

		final ICLIOption option;

		final CommonCLIOptionProcessor processor;

		Step(CommonCLIOptionProcessor processor, ICLIOption option) {
			this.processor = processor;
			this.option = option;
		}
	}

	/**
	 * Named data for one group. Main processors clear it in initOption before their auxiliary
	 * options set it.
	 */
	private final Map<String, Object> data = new HashMap<String, Object>();

	private int resultCode;

	private String resultMessage;

	private final Deque<Object> stack = new ArrayDeque<Object>();

	@Override
	public synchronized void clearData() {
		data.clear();
	}

	@Override
	public synchronized Object getData(String key) {
		return data.get(key);
	}

	public synchronized int getResultCode() {
		return resultCode;
	}

	public synchronized String getResultMessage() {
		return resultMessage;
	}

	@Override
	public synchronized boolean isEmpty() {
		return stack.isEmpty();
	}

	@Override
	public synchronized Object peek() {
		return stack.peek();
	}

	@Override
	public synchronized Object pop() {
		// poll returns null on an empty stack instead of throwing.
		return stack.poll();
	}

	protected void processGroup(List<Step> group) throws CLIException {
		Step main = null;
		for (Step step : group) {
			// By the grouping in processCommandLine a group holds at most one main option. The
			// leading group may hold none.
			if (step.processor.isMain()) {
				main = step;
				break;
			}
		}
		if (main != null) {
			// The main option is initialised first, so data it clears is cleared before the
			// auxiliary options set theirs.
			main.processor.initOption(this, main.option);
		}
		for (Step step : group) {
			// Auxiliary options are initialised and processed one at a time, in command line
			// order.
			if (step != main) {
				step.processor.initOption(this, step.option);
				step.processor.processOption(this, step.option);
			}
		}
		if (main != null) {
			main.processor.processOption(this, main.option);
		}
	}

	/**
	 * Processes the options of commandline with the processors of descriptors.
	 */
	public void processCommandLine(ICLICommandline commandline, List<CLIOptionDescriptor> descriptors)
			throws CLIException {
		List<Step> steps = new ArrayList<Step>();
		for (ICLIOption option : commandline.getOptions()) {
			CommonCLIOptionProcessor processor = null;
			if (option.getName() == null) {
				// A bare argument goes to the first processor in descriptor order that claims it.
				for (CLIOptionDescriptor descriptor : descriptors) {
					CommonCLIOptionProcessor candidate = descriptor.getProcessor();
					if (candidate instanceof ICLIArgProcessor
							&& ((ICLIArgProcessor) candidate).canProcessArgument(option.getValue())) {
						processor = candidate;
						break;
					}
				}
				if (processor == null) {
					throw new CLIException("no option takes the argument '" + option.getValue() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} else {
				for (CLIOptionDescriptor descriptor : descriptors) {
					if (descriptor.matches(option.getName())) {
						// When the matching descriptor has no processor bound, processor stays
						// null and the option is reported as unknown.
						processor = descriptor.getProcessor();
						break;
					}
				}
				if (processor == null) {
					throw new CLIException("unknown option '" + option.getName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			steps.add(new Step(processor, option));
		}
		List<List<Step>> groups = new ArrayList<List<Step>>();
		List<Step> leading = new ArrayList<Step>();
		List<Step> current = null;
		for (Step step : steps) {
			if (step.processor.isMain()) {
				current = new ArrayList<Step>();
				// Auxiliary options before the first main option join its group, e.g. "aux1 main1
				// aux2 main2" gives groups [aux1 main1] and [main2 aux2].
				if (groups.isEmpty()) {
					current.addAll(leading);
					leading.clear();
				}
				current.add(step);
				groups.add(current);
			} else if (current == null) {
				leading.add(step);
			} else {
				current.add(step);
			}
		}
		// With no main option at all, the auxiliary options still run as a group of their own.
		if (!leading.isEmpty()) {
			groups.add(leading);
		}
		for (List<Step> group : groups) {
			processGroup(group);
		}
		// Only reached when every group succeeded. A CLIException leaves the commandline
		// unprocessed.
		commandline.setProcessed(true);
	}

	@Override
	public synchronized void push(Object object) {
		stack.push(object);
	}

	@Override
	public synchronized void setData(String key, Object value) {
		data.put(key, value);
	}

	public synchronized void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public synchronized void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}
}
