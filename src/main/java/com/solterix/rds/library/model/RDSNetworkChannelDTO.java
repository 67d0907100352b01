package com.solterix.rds.library.model;

/**
 * A channel of the RDS network, as the channel list of the RDS API gives it: its id, name,
 * stream, the address of its current song (may be empty) and the package of its own app.
 */
public class RDSNetworkChannelDTO {

    private String appID;
    private String name;
    private String streamUrl;
    private String currentUrl;
    private String appPackage;

    public String getAppID() {
        return appID;
    }

    public String getName() {
        return name;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public String getAppPackage() {
        return appPackage;
    }
}
