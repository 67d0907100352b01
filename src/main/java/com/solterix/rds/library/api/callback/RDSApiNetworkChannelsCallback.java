package com.solterix.rds.library.api.callback;

import com.solterix.rds.library.api.response.RDSApiNetworkChannelsResponse;

/**
 * Answer of the network channel list request.
 */
public interface RDSApiNetworkChannelsCallback extends RDSApiCallback<RDSApiNetworkChannelsResponse> {
}
