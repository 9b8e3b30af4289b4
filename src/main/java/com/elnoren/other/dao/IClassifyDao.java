package com.elnoren.other.dao;

/**
 * The shelf's categories (t_classifys), keyed by uuid.
 */
public interface IClassifyDao {

	boolean isExist(String uuid);
}
