package com.solterix.rds.library.api.response;

import com.solterix.rds.library.model.RDSNetworkChannelDTO;

import java.util.List;

/**
 * Body of the network channel list: its channels.
 */
public class RDSApiNetworkChannelsResponse {

    private List<RDSNetworkChannelDTO> items;

    public List<RDSNetworkChannelDTO> getItems() {
        return items;
    }
}
