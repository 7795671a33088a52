package com.evrerel.stub;

import java.io.IOException;

/** The requests of the start and the log-in (appcheck, login ...), answered from seed/core.json. */
public class CorePart implements StubServer.Part {
    @Override
    public boolean handle(StubServer.Request request, StubServer server) throws IOException {
        return false;
    }
}
