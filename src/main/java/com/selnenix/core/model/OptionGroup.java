/*
 * Read-only bean for a named group of options, with minChoice and maxChoice bounds kept as plain
 * ints.
 */
package com.selnenix.core.model;

import java.util.Collection;

public class OptionGroup {

	private int maxChoice;
	private int minChoice;
	private String name;
	private Collection<Option> options;

	public int getMaxChoice() {
		return maxChoice;
	}

	public int getMinChoice() {
		return minChoice;
	}

	public String getName() {
		return name;
	}

	public Collection<Option> getOptions() {
		return options;
	}
}
