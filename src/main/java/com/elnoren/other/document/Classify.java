package com.elnoren.other.document;

/**
 * A shelf category: a row of t_classifys, known by its uuid.
 */
public class Classify {
	public String uuid;
}
