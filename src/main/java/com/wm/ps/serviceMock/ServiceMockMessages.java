package com.wm.ps.serviceMock;

/**
 * Messages of the WmServiceMock package for the server journal.
 */
public class ServiceMockMessages {
	/** Written before every message the package hands to the server journal. */
	public static final String logMessagePrefix = "[WmServiceMock]";
}
