/*
 * The update check for the backend stand-in: GET api/app/version answers AppVersionResponse from
 * State.appVersion, which the seed sets and tests may change while the server runs.
 */
package com.dallaria.wetalk.stub;

import com.google.gson.JsonObject;

final class VersionApi {

    private VersionApi() {}

    static void register(StubServer server) {
        server.route("GET", "api/app/version", call -> {
            JsonObject o = StubServer.GSON.toJsonTree(server.state.appVersion).getAsJsonObject();
            o.addProperty("success", true);
            return o;
        });
    }
}
