package com.elnoren.other.dao;

import com.elnoren.other.document.Classify;

/**
 * The shelf categories (t_classifys).
 */
public interface IClassifyDao {
	/** The category with this uuid, or null. */
	Classify get(String uuid);

	boolean isExist(String uuid);
}
