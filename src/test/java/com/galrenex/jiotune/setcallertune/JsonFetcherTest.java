/*
 * Checks JsonFetcher.fetchJson against a local FeedServer that serves stubs/feed. Valid JSON
 * parses to an object, a non-JSON body gives null, and a server that has stopped also gives null
 * instead of an exception.
 */
package com.galrenex.jiotune.setcallertune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import feedserver.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class JsonFetcherTest {

    @Test
    public void fetchJsonGivesTheObjectOrNull() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from the server address.
        HttpServer server = FeedServer.start(Paths.get("stubs/feed"), 0);
        String base = "http://localhost:" + server.getAddress().getPort() + "/";
        assertEquals("Sample Notes", JsonFetcher.fetchJson(base + "apps.json").getJSONArray("apps").getJSONObject(1).getString("name"));
        assertNull(JsonFetcher.fetchJson(base + "icon1.png"));
        server.stop(0);
        assertNull(JsonFetcher.fetchJson(base + "apps.json"));
    }
}
