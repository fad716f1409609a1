package com.lorvino.lib.net;

import com.hh.ad.webapp.dto.ADRequest;
import com.lorvino.lib.constants.Gconstants;

import h.comm.protocol.ResponseEngine;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends ad requests to the ad server; its client serves the SDK's other requests too.
 */
public class AdEngine {

    private static final MediaType PROTOBUF = MediaType.get("application/x-protobuf");
    private static final AdEngine INSTANCE = new AdEngine();

    private final OkHttpClient client = new OkHttpClient();

    public static AdEngine getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Posts the encoded request to Gconstants.REQ_URL as it is now.
     */
    public void reqAd(ADRequest request, ResponseEngine engine) {
        Request req = new Request.Builder()
                .url(Gconstants.REQ_URL)
                .post(RequestBody.create(PROTOBUF, ADRequest.ADAPTER.encode(request)))
                .build();
        client.newCall(req).enqueue(engine);
    }
}
