/*
 * Starts every ad request with the protocol version, the SDK version and the ad space id.
 */
package com.lorvino.lib.net;

import com.hh.ad.webapp.dto.ADRequest;
import com.lorvino.lib.constants.Gconstants;

public class RequestHelp {

    /**
     * Returns the builder unbuilt, so callers can add fields before build().
     */
    public static ADRequest.Builder getAdRequest(String posId) {
        return new ADRequest.Builder()
                .protocol_version(Gconstants.protocol_version)
                .sdk_version(Gconstants.SDK_VERSION)
                .adspace_id(posId);
    }
}
