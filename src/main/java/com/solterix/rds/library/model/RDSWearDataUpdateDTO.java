package com.solterix.rds.library.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;
import java.util.List;

/**
 * What the phone sends the watch, as JSON, to refresh its screens: the player state (0 or 1 while
 * playing), the user's login, the song on air with its favourite flag, the single audio playing,
 * the playlist, and the podcast and Tuttipazzi categories.
 */
public class RDSWearDataUpdateDTO {

    private int playerState;
    private boolean userLogged;
    private MusicLogDTO musicLog;
    private boolean musicLogFavourite;
    @JsonAdapter(SingleAudioAdapter.class)
    private SingleAudioDTO singleAudio;
    private List<PlaylistItemDTO> playlist;
    private List<PodcastCategoryDTO> podcast;
    private List<PodcastCategoryDTO> tuttipazzi;

    public int getPlayerState() {
        return playerState;
    }

    public boolean isUserLogged() {
        return userLogged;
    }

    public MusicLogDTO getMusicLog() {
        return musicLog;
    }

    public boolean isMusicLogFavourite() {
        return musicLogFavourite;
    }

    public SingleAudioDTO getSingleAudio() {
        return singleAudio;
    }

    public List<PlaylistItemDTO> getPlaylist() {
        return playlist;
    }

    public List<PodcastCategoryDTO> getPodcast() {
        return podcast;
    }

    public List<PodcastCategoryDTO> getTuttipazzi() {
        return tuttipazzi;
    }

    /**
     * Writes the single audio with an "audioType" tag naming its class and reads it back as that
     * class, so a playlist or podcast item is still one after crossing the link.
     */
    static class SingleAudioAdapter implements JsonSerializer<SingleAudioDTO>, JsonDeserializer<SingleAudioDTO> {

        private static final String TYPE = "audioType";

        @Override
        public JsonElement serialize(SingleAudioDTO src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject json = context.serialize(src, src.getClass()).getAsJsonObject();
            json.addProperty(TYPE, src.getClass().getSimpleName());
            return json;
        }

        @Override
        public SingleAudioDTO deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonElement type = json.getAsJsonObject().get(TYPE);
            String name = type != null ? type.getAsString() : "";
            Class<? extends SingleAudioDTO> audioClass = SingleAudioDTO.class;
            if (name.equals(PlaylistItemDTO.class.getSimpleName())) {
                audioClass = PlaylistItemDTO.class;
            } else if (name.equals(PodcastItemDTO.class.getSimpleName())) {
                audioClass = PodcastItemDTO.class;
            }
            return context.deserialize(json, audioClass);
        }
    }
}
