package com.evrerel.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The requests of the start (appcheck), answered from seed/core.json. The app check carries the app's
 * id as "build" and the account as "imei"; the answer gives the newest release of that app offered to the
 * account (build -1 when there is none) and the server configuration, which points every server of the
 * app at this stand-in. A release's file is served at its fileurl.
 */
public class CorePart implements StubServer.Part {
    @Override
    public boolean handle(StubServer.Request request, StubServer server) throws IOException {
        if (!request.name.equals("appcheck")) {
            return release(request, server);
        }
        JSONObject app = server.data("core").getJSONObject("apps").getJSONObject(String.valueOf(request.param("build")));
        if (app == null) {
            request.json(new JSONObject().fluentPut("status", 0).fluentPut("msg", "unknown app"));
            return true;
        }
        // the newest release offered to this account (a release that names accounts is offered to those only)
        JSONArray releases = app.getJSONArray("releases");
        JSONObject data = new JSONObject().fluentPut("build", -1);
        for (int i = 0; releases != null && i < releases.size(); i++) {
            JSONArray accounts = releases.getJSONObject(i).getJSONArray("accounts");
            if (accounts == null || accounts.contains(request.param("imei"))) {
                data = releases.getJSONObject(i).clone();
                data.remove("accounts");
                if (data.getString("fileurl").startsWith("/")) {
                    data.put("fileurl", "http://" + server.host() + data.getString("fileurl"));
                }
            }
        }
        data.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

        String http = "http://" + server.host() + "/";
        JSONObject servers = new JSONObject()
                .fluentPut("openfire", "127.0.0.1:" + System.getProperty("stub.xmpp.port", "5222"))
                .fluentPut("impafs", http + "pafs/")
                .fluentPut("pafs", http + "pafs/")
                .fluentPut("npafs", http + "npafs/")
                .fluentPut("adc", http + "adc/")
                .fluentPut("padata", http + "padata/")
                .fluentPut("task", http)
                .fluentPut("voip", http + "voip/")
                .fluentPut("hms", http + "hms/")
                .fluentPut("ecircle", http + "ecircle/")
                .fluentPut("redpack", http + "redpack/");
        JSONObject extra = app.getJSONObject("extra").clone();
        request.json(DiscoveryPart.appCheck(extra, server).fluentPut("status", 1).fluentPut("msg", "")
                .fluentPut("data", data).fluentPut("servers", servers).fluentPut("extra", extra));
        return true;
    }

    /** The file of a release at its fileurl: the package in seed/ under the url's last name. */
    private static boolean release(StubServer.Request request, StubServer server) throws IOException {
        for (Object app : server.data("core").getJSONObject("apps").values()) {
            for (Object release : ((JSONObject) app).getJSONArray("releases")) {
                if (request.path.equals(((JSONObject) release).getString("fileurl"))) {
                    File file = new File(StubServer.seedDir(), request.path.substring(request.path.lastIndexOf('/') + 1));
                    request.reply(200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
                    return true;
                }
            }
        }
        return false;
    }
}
