package com.elnoren.http;

import com.elnoren.core.ServiceBridge;
import com.elnoren.other.util.ConstantModule;

/**
 * The binding to the HTTP service (ConstantModule.HttpServerAction) that the path-server requests
 * go through.
 */
public class HttpAsyncClientProvider extends ServiceBridge {
	@Override
	protected String getAction() {
		return ConstantModule.HttpServerAction;
	}
}
