/*
 * Strips HTML to plain text in a fixed order. It removes script and style blocks with their
 * contents, then every tag, then decodes a fixed set of entities, and finally trims surrounding
 * whitespace. Null gives an empty string.
 */
package com.gartetor.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Turns HTML fragments into plain text. */
public class HtmlUtil {

	/**
	 * Removed before the generic tag pattern, which would drop the tags but leave the code inside
	 * as text. The lazy match stops at the first closing tag.
	 */
	private static final Pattern SCRIPT = Pattern.compile("<script[^>]*>[\\s\\S]*?</script\\s*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern STYLE = Pattern.compile("<style[^>]*>[\\s\\S]*?</style\\s*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern TAG = Pattern.compile("<[^>]*>");
	/**
	 * Only these named entities and numeric ones are decoded; any other, such as &copy;, stays as
	 * written.
	 */
	private static final Pattern ENTITY = Pattern.compile("&(nbsp|lt|gt|amp|quot|apos|#[0-9]+|#[xX][0-9a-fA-F]+);");

	public static String html2Text(String html) {
		if (html == null) {
			return "";
		}
		String text = SCRIPT.matcher(html).replaceAll("");
		text = STYLE.matcher(text).replaceAll("");
		text = TAG.matcher(text).replaceAll("");
		Matcher matcher = ENTITY.matcher(text);
		StringBuffer buffer = new StringBuffer();
		while (matcher.find()) {
			// Quoted because decoded text may be $ or \, which appendReplacement would otherwise
			// read as a group reference or an escape.
			matcher.appendReplacement(buffer, Matcher.quoteReplacement(decodeEntity(matcher.group(1), matcher.group())));
		}
		matcher.appendTail(buffer);
		return buffer.toString().trim();
	}

	private static String decodeEntity(String name, String raw) {
		if (name.equals("nbsp")) {
			return " ";
		} else if (name.equals("lt")) {
			return "<";
		} else if (name.equals("gt")) {
			return ">";
		} else if (name.equals("amp")) {
			return "&";
		} else if (name.equals("quot")) {
			return "\"";
		} else if (name.equals("apos")) {
			return "'";
		}
		try {
			// name keeps its leading #, so index 1 tells hex from decimal: #x41 and #65 both give
			// A.
			boolean hex = name.charAt(1) == 'x' || name.charAt(1) == 'X';
			int codePoint = hex ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
			return new String(Character.toChars(codePoint));
		} catch (IllegalArgumentException e) {
			return raw;
		}
	}
}
