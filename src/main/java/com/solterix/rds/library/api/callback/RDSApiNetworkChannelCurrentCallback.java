package com.solterix.rds.library.api.callback;

import com.solterix.rds.library.api.response.RDSApiNetworkChannelCurrentResponse;

/**
 * Answer of a channel's current song request.
 */
public interface RDSApiNetworkChannelCurrentCallback extends RDSApiCallback<RDSApiNetworkChannelCurrentResponse> {
}
