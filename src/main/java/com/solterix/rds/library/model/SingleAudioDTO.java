package com.solterix.rds.library.model;

import java.io.Serializable;

/**
 * An audio that can be played on its own: a playlist song, a podcast item or a channel's stream.
 * It travels as an intent extra and, as JSON, over the watch link.
 */
public class SingleAudioDTO implements Serializable {

    private String objId;
    private String objUrl;
    private boolean playing;

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getObjUrl() {
        return objUrl;
    }

    public void setObjUrl(String objUrl) {
        this.objUrl = objUrl;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
