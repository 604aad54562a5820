/*
 * Subclasses use the server field: JUnit runs setUp before each test and tearDown after, pairing
 * every Harness.startServer with a stop.
 */
package com.solnobex;

import com.solnobex.stub.StubServer;

import org.junit.After;
import org.junit.Before;

/** A test class whose every test runs the app against a fresh stub server. */
public abstract class ServerTest {
    protected StubServer server;

    @Before
    public void setUp() {
        server = Harness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }
}
