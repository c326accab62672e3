package com.tortarel.JustErp;

import org.junit.After;
import org.junit.Before;

import erpserver.ErpStubServer;

/** The stand-in server of a test: started on a free port before each test and stopped after it. */
abstract class ServerTestBase {

    ErpStubServer server;

    @Before
    public void startServer() {
        server = ErpStubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
