package com.gartetor.scholarship.util;

import java.util.ArrayList;
import java.util.List;

/** Tag names in document order; remove() clears the last matching entry to null instead of shifting the list. */
public class TagsList {

	private List<String> tags = new ArrayList<String>();

	public void add(String tag) {
		tags.add(tag);
	}

	public boolean remove(String tag) {
		for (int i = tags.size() - 1; i >= 0; i--) {
			String entry = tags.get(i);
			if (entry != null && entry.equals(tag)) {
				tags.set(i, null);
				return true;
			}
		}
		return false;
	}

	public int size() {
		return tags.size();
	}

	public String get(int index) {
		return tags.get(index);
	}
}
