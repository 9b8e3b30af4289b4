package com.gartetor.util;

/**
 * The name most screens use for ToastCenterManager.
 */
public class ToastManager extends ToastCenterManager {
}
