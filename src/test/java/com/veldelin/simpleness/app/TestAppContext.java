package com.veldelin.simpleness.app;

import stubserver.StubServer;

/**
 * The application of every Robolectric test and of the start (Robolectric takes Test + the
 * manifest's application class when the test class path has it): the app's own AppContext, with
 * the replacement server started before any of the app's code reads UrlHelper's addresses.
 */
public class TestAppContext extends AppContext {
	static {
		// This runs once, when the class loads, before the application object is constructed.
		StubServer.start();
	}
}
