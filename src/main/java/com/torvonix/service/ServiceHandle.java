/*
 * Callback that BindService calls after its service field has been set.
 */
package com.torvonix.service;

/**
 * Told by BindService when its service is bound.
 */
public interface ServiceHandle {
	void onServiceBindded();
}
