/*
 * Checks the watch side of the phone link: which messages the watch sends to PhoneSide on opening,
 * on section picks and on button clicks, how phone updates and /images data items reach the
 * screens, and what happens with no phone connected. Each test marks the phone connected and
 * clears earlier messages before opening the main activity. The cover and back helpers move the
 * main and single-audio activities through their lifecycles as Android does when one screen covers
 * the other. take and paths drain PhoneSide's message queue, so each call sees only what was sent
 * since the previous drain, and both idle the main looper first.
 */
package com.lorvozo.rds.wear.activity;

import static android.os.Looper.getMainLooper;
import static com.lorvozo.rds.wear.util.RDSWearToMobileManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PhoneSide;
import com.lorvozo.rds.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The watch's link to the phone, played through the Data Layer stand-in's PhoneSide.
 */
@RunWith(RobolectricTestRunner.class)
public class RDSWearLinkTest {

    private ActivityController<RDSAppWearMainActivity> main;
    private ActivityController<RDSAppWearSingleAudioActivity> single;

    @Before
    public void connectPhone() {
        // Idling and then draining means that messages left from the connection change don't reach
        // the asserts.
        PhoneSide.setConnected(true);
        idle();
        PhoneSide.takeMessages();
    }

    /** Screens left open would keep static state (the shown fragment, connections). */
    @After
    public void closeScreens() {
        // single is null when the test never opened the single-audio screen or when back already
        // destroyed it.
        if (single != null) {
            single.close();
        }
        main.close();
    }

    @Test
    public void openingAndPickingASectionAskThePhoneForData() {
        open();
        // Opening sends exactly one OPENAPP, which carries no data.
        assertEquals(List.of(""), take(RDS_OPENAPP_ACTION));
        // Picking a section sends OPENAPP again.
        main.get().onItemSelected(1);
        idle();
        assertEquals(List.of(""), take(RDS_OPENAPP_ACTION));
    }

    @Test
    public void commandsReachThePhone() {
        open();
        // Sets up a logged-in song with an id, so that clicking play/pause and favourite each
        // sends its own message after the OPENAPP from opening.
        update("{playerState:0,userLogged:true,musicLog:{music_log_title:'T',music_log_idmusicdb:7}}");
        view(R.id.wearOnAirPlayPauseImageButton).performClick();
        view(R.id.waerOnAirFavouriteImageButton).performClick();
        idle();
        assertEquals(List.of(RDS_OPENAPP_ACTION, RDS_PLAYPAUSE_ACTION, RDS_FAVOURITE_ACTION), paths());

        main.get().onItemSelected(1);
        update("{playlist:[{objId:'p1',title:'On air',onAir:true},{objId:'p2',title:'Next',artist:'B'}]}");
        RecyclerView list = main.get().findViewById(R.id.wearPlaylistRecyclerView);
        // Tag 100 marks the clickable view in the row; tapping p2 sends SINGLEAUDIO_PLAY with the
        // item as JSON and starts the single-audio screen.
        list.getChildAt(1).findViewWithTag(100).performClick();
        idle();
        String json = take(RDS_SINGLEAUDIO_PLAY_ACTION).get(0);
        assertTrue(json, json.contains("\"objId\":\"p2\""));

        Intent started = shadowOf(main.get()).getNextStartedActivity();
        cover(started);
        // Clicking play/pause on the single-audio screen sends one STOP, and leaving the screen
        // sends another.
        single.get().findViewById(R.id.wearSingleAudioPlayPauseImageButton).performClick();
        idle();
        assertEquals(1, take(RDS_SINGLEAUDIO_STOP_ACTION).size());
        back();
        assertEquals(1, take(RDS_SINGLEAUDIO_STOP_ACTION).size());
    }

    @Test
    public void updateFromThePhoneShowsInTheShownSection() {
        open();
        // Unlike the screens tests, update sends the JSON text exactly as written, with unquoted
        // keys.
        update("{playerState:1,musicLog:{music_log_title:'Song',music_log_artist:'Artist'}}");
        assertEquals("Song", text(R.id.wearOnAirTitleTextView));
        assertEquals("Artist", text(R.id.wearOnAirSubtitleTextView));
    }

    @Test
    public void mainScreenStillGetsUpdatesAfterTheSingleAudioScreen() {
        open();
        // Covering and coming back moves main through pause, stop, restart and resume; the next
        // update must still reach ON AIR.
        cover(new Intent(main.get(), RDSAppWearSingleAudioActivity.class));
        back();
        update("{playerState:1,musicLog:{music_log_title:'Back'}}");
        assertEquals("Back", text(R.id.wearOnAirTitleTextView));
    }

    @Test
    public void coverIsTakenFromTheDataItemsOrRequestedAndShown() throws Exception {
        open();
        // The item is put before the update names its id, so the cover is found among the existing
        // data items and no REQUESTIMAGE is sent.
        put("cover_501");
        update("{playerState:0,musicLog:{music_log_idmusicdb:501,music_log_cover_400x400:'u1'}}");
        ImageView cover = view(R.id.wearOnAirBkgImageView);
        awaitShown(cover, "cover_501");
        assertEquals(List.of(), take(RDS_REQUESTIMAGE_ACTION));

        // For id 502 no item exists yet, so the watch asks for it with imageUrl u2 and imageId
        // cover_502; the item put afterwards arrives as a new data item.
        update("{playerState:0,musicLog:{music_log_idmusicdb:502,music_log_cover_400x400:'u2'}}");
        String json = take(RDS_REQUESTIMAGE_ACTION).get(0);
        assertTrue(json, json.contains("\"imageUrl\":\"u2\"") && json.contains("\"imageId\":\"cover_502\""));
        put("cover_502");
        awaitShown(cover, "cover_502");
    }

    @Test
    public void singleAudioScreenGetsItsImageOnceTheMainScreenStopped() throws Exception {
        open();
        Intent intent = new Intent(main.get(), RDSAppWearSingleAudioActivity.class)
                .putExtra("audioId", "s9").putExtra("imageUrl", "u9");
        // Opening with audioId s9 requests singleaudio_s9; the item arrives after main has stopped
        // and must still reach the single-audio view.
        cover(intent);
        String json = take(RDS_REQUESTIMAGE_ACTION).get(0);
        assertTrue(json, json.contains("\"imageId\":\"singleaudio_s9\""));
        put("singleaudio_s9");
        awaitShown(single.get().findViewById(R.id.wearSingleAudioBkgImageView), "singleaudio_s9");
    }

    @Test
    public void imagesBeforeTheListsAreTakenWithoutError() throws Exception {
        open();
        // Each section is picked with no list data and then given an image of its kind: playlist_
        // for position 1, podcast_ for positions 2 and 3.
        main.get().onItemSelected(1);
        put("playlist_w1");
        awaitCached("playlist_w1");
        main.get().onItemSelected(2);
        put("podcast_w7");
        awaitCached("podcast_w7");
        main.get().onItemSelected(3);
        put("podcast_w8");
        awaitCached("podcast_w8");
        // Every image must be cached without the activity logging an error while it updates the
        // shown section's bitmap.
        assertEquals(0, ShadowLog.getLogsForTag("RDSAppWearMainActivity").stream()
                .filter(l -> l.msg.startsWith("updateCurrentFragmentBitmapUI error")).count());
    }

    @Test
    public void noPhoneEndsInAConnectionError() {
        open();
        // Drops the OPENAPP from opening so that the last check sees only what was sent while
        // disconnected.
        PhoneSide.takeMessages();
        PhoneSide.setConnected(false);
        update("{playerState:1}");
        view(R.id.wearOnAirPlayPauseImageButton).performClick();
        idle();
        // The update and the click must log two connection errors, picking a section must log a
        // third, and no message may reach the phone.
        assertEquals(2, connectionErrors());
        main.get().onItemSelected(1);
        idle();
        assertEquals(3, connectionErrors());
        assertEquals(List.of(), PhoneSide.takeMessages());
    }

    @Test
    public void phonePairedAfterOpeningIsFound() {
        // The phone connects only after the main screen is open; the OPENAPP from opening still
        // arrives, ahead of the image request and the play/pause.
        PhoneSide.setConnected(false);
        open();
        PhoneSide.setConnected(true);
        update("{playerState:0,musicLog:{music_log_idmusicdb:503,music_log_cover_400x400:'u3'}}");
        view(R.id.wearOnAirPlayPauseImageButton).performClick();
        idle();
        assertEquals(List.of(RDS_OPENAPP_ACTION, RDS_REQUESTIMAGE_ACTION, RDS_PLAYPAUSE_ACTION), paths());
    }

    private void open() {
        main = Robolectric.buildActivity(RDSAppWearMainActivity.class).setup();
        idle();
    }

    /** Starts the single-audio screen over the main one in Android's order. */
    private void cover(Intent intent) {
        main.pause();
        single = Robolectric.buildActivity(RDSAppWearSingleAudioActivity.class, intent).setup();
        main.stop();
        idle();
    }

    /** Leaves the single-audio screen for the main one in Android's order. */
    private void back() {
        single.pause();
        main.restart().start().resume();
        single.stop().destroy();
        // Cleared so that closeScreens doesn't close an activity that is already destroyed.
        single = null;
        idle();
    }

    private void update(String json) {
        PhoneSide.sendMessage(RDS_UPDATEDATA_ACTION, json.getBytes());
        idle();
    }

    /** The phone puts an /images item with a small PNG. */
    private static void put(String bitmapId) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        DataMap dataMap = new DataMap();
        dataMap.putString("bitmapId", bitmapId);
        dataMap.putAsset("image", Asset.createFromBytes(png.toByteArray()));
        // The item path is "/images/" plus the id, and the bitmapId key repeats that id, which is
        // the key the watch caches under.
        PhoneSide.putDataItem("/images/" + bitmapId, dataMap);
    }

    /**
     * The bitmap is decoded on another thread, then handed to the main thread. An image found both
     * as a new data item and among the data items is decoded twice: the cache keeps the first
     * copy, the view shows the last.
     */
    private static void awaitShown(ImageView view, String bitmapId) throws InterruptedException {
        Bitmap bitmap = awaitCached(bitmapId);
        // Compared by pixels rather than identity, because the view may hold a different copy than
        // the cache.
        assertTrue(bitmap.sameAs(((BitmapDrawable) view.getDrawable()).getBitmap()));
    }

    private static Bitmap awaitCached(String bitmapId) throws InterruptedException {
        BooleanSupplier cached = () -> RDSAppWearMainActivity.getMemoryCache().get(bitmapId) != null;
        // Polls up to 400 times, 5 ms apart (about 2 s plus idle time), idling the main looper
        // each time so that a bitmap handed over from the decoding thread gets applied.
        for (int i = 0; i < 400 && !cached.getAsBoolean(); i++) {
            Thread.sleep(5);
            idle();
        }
        Bitmap bitmap = RDSAppWearMainActivity.getMemoryCache().get(bitmapId);
        assertNotNull(bitmap);
        return bitmap;
    }

    /** The paths of the messages the phone got. */
    private static List<String> paths() {
        idle();
        List<String> paths = new ArrayList<>();
        for (MessageEvent m : PhoneSide.takeMessages()) {
            paths.add(m.getPath());
        }
        return paths;
    }

    /** The data of the messages the phone got on path, dropping the others. */
    private static List<String> take(String path) {
        idle();
        List<String> data = new ArrayList<>();
        for (MessageEvent m : PhoneSide.takeMessages()) {
            if (m.getPath().equals(path)) {
                // Null data is recorded as an empty string, so a data-less OPENAPP reads as "".
                data.add(m.getData() == null ? "" : new String(m.getData()));
            }
        }
        return data;
    }

    private <T extends View> T view(int id) {
        return main.get().findViewById(id);
    }

    private String text(int id) {
        TextView textView = view(id);
        return textView.getText().toString();
    }

    private static long connectionErrors() {
        // Counts the lines the main activity logged under its class-name tag reporting a
        // connection error.
        return ShadowLog.getLogsForTag("RDSAppWearMainActivity").stream()
                .filter(l -> l.msg.equals("onRDSWearManagerConnectionError")).count();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, which is where delivered messages and decoded
        // bitmaps land.
        shadowOf(getMainLooper()).idle();
    }
}
