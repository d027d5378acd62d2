package com.selnenix.core.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Splits a UK postcode into its outward and inward codes; both are null when it is not one. */
public class PostCodeSplitterUtil {

	private static final Pattern POSTCODE = Pattern.compile("([A-Z]{1,2}[0-9][A-Z0-9]?)([0-9][A-Z]{2})");

	private String outCode;
	private String inCode;

	public PostCodeSplitterUtil(String postCode) {
		// Spaces are removed and the text is uppercased first, so "ab12 3cd" gives AB12 and 3CD. A
		// null postCode throws.
		Matcher matcher = POSTCODE.matcher(postCode.replaceAll("\\s", "").toUpperCase());
		if (matcher.matches()) {
			outCode = matcher.group(1);
			inCode = matcher.group(2);
		}
	}

	public String getOutCode() {
		return outCode;
	}

	public String getInCode() {
		return inCode;
	}
}
