/*
 * Receives a string map on success, or error, warning and info messages.
 */
package com.fentafen.athome.util;

import java.util.HashMap;

public interface ResultCallback {
	void onResult(HashMap<String, String> status);
	void onError(String errorMessage);
	void onWarning(String message);
	void onInfo(String message);
}
