package de.obvara.cloudsuite.gears.core.service.common.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the requests creating a flow (a conversation with a service): the name of a server
 * side configuration, the flow options (see {@link FlowOptions}) and the arguments of the
 * service. Options and arguments travel as JSON objects; nested {@link IArgs} become nested
 * objects.
 */
public abstract class RequestFlowCreate implements IOptionSupport {

	/**
	 * <code>args</code> as a map (nested args as maps); null for null.
	 */
	protected static Map<String, Object> toMap(IArgs args) {
		if (args == null) {
			return null;
		}
		// LinkedHashMap keeps the order of args.names(), so the JSON object lists the arguments in
		// that order.
		Map<String, Object> map = new LinkedHashMap<>();
		for (String name : args.names()) {
			Object value = args.get(name);
			// Only direct IArgs values are converted; a list or array holding IArgs is put as it
			// is.
			map.put(name, value instanceof IArgs ? toMap((IArgs) value) : value);
		}
		return map;
	}

	/**
	 * <code>map</code> as args (nested maps as args); null for null.
	 */
	@SuppressWarnings("unchecked")
	protected static IArgs toArgs(Map<String, Object> map) {
		if (map == null) {
			return null;
		}
		IArgs args = Args.create();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			Object value = entry.getValue();
			// Every nested map, including one Jackson read from a JSON object, becomes args again,
			// so toArgs(toMap(a)) keeps the nesting of a.
			args.put(entry.getKey(), value instanceof Map ? toArgs((Map<String, Object>) value) : value);
		}
		return args;
	}

	@JsonProperty("configuration")
	@JsonInclude(Include.NON_NULL)
	private String configuration;

	@JsonProperty("options")
	@JsonInclude(Include.NON_NULL)
	private Map<String, Object> options;

	@JsonProperty("args")
	@JsonInclude(Include.NON_NULL)
	private Map<String, Object> args;

	protected RequestFlowCreate() {
		super();
	}

	@JsonIgnore
	public IArgs getArgs() {
		// Builds new args on each call, so changing the returned args does not change the request;
		// use setArgs.
		return toArgs(args);
	}

	public String getConfiguration() {
		return configuration;
	}

	@Override
	public Object getOption(String name) {
		return options == null ? null : options.get(name);
	}

	@JsonIgnore
	public IArgs getOptions() {
		return toArgs(options);
	}

	@JsonIgnore
	public void setArgs(IArgs args) {
		this.args = toMap(args);
	}

	public void setConfiguration(String configuration) {
		this.configuration = configuration;
	}

	@Override
	public void setOption(String name, Object value) {
		// Created on first use, so a request without options writes no "options" field.
		if (options == null) {
			options = new LinkedHashMap<>();
		}
		options.put(name, value instanceof IArgs ? toMap((IArgs) value) : value);
	}

	@JsonIgnore
	public void setOptions(IArgs options) {
		this.options = toMap(options);
	}

}
