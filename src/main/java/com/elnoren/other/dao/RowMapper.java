package com.elnoren.other.dao;

import android.database.Cursor;

/**
 * Turns the cursor's current row into an object.
 */
public interface RowMapper<T> {
	T mapRow(Cursor cursor);
}
