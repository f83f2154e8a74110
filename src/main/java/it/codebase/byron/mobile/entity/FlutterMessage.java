package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;

/**
 * Reply of the server to a stock movement upload; status 200 means accepted.
 */
public class FlutterMessage {

	@Expose
	private int status;

	public int getStatus() {
		return status;
	}

}
