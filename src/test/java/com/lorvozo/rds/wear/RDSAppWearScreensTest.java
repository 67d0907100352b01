/*
 * Starts the watch's main and single-audio activities through Robolectric and checks what their
 * screens show after update messages from PhoneSide, drawer picks, row taps and button clicks.
 * Before each test the static currentFragment is cleared and a main activity is fully set up, and
 * after the test it is destroyed. Updates go through send, which round-trips the JSON through Gson
 * before sending the bytes, so the watch reads what a Gson serializer would have produced. Each
 * helper that acts also idles the main looper, so the activity's handlers have run before the
 * asserts. Screens are reached by walking down from the fragment container: its first child is the
 * shown section, and that section's first child is the list.
 */
package com.lorvozo.rds.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.wearable.PhoneSide;
import com.google.gson.Gson;
import com.lorvozo.rds.R;
import com.lorvozo.rds.wear.activity.RDSAppWearMainActivity;
import com.lorvozo.rds.wear.activity.RDSAppWearSingleAudioActivity;
import com.lorvozo.rds.wear.fragment.RDSAppWearOnAirFragment;
import com.lorvozo.rds.wear.fragment.RDSAppWearPlaylistFragment;
import com.lorvozo.rds.wear.util.RDSWearToMobileManager;
import com.solterix.rds.library.model.PlaylistItemDTO;
import com.solterix.rds.library.model.PodcastItemDTO;
import com.solterix.rds.library.model.RDSWearDataUpdateDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The watch screens as Android starts them, fed with updates the way the phone sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class RDSAppWearScreensTest {

    /**
     * Kept for the whole test so that stop pauses, stops and destroys the same activity that start
     * set up.
     */
    private ActivityController<RDSAppWearMainActivity> controller;
    private RDSAppWearMainActivity activity;

    @Before
    public void start() {
        // Left behind by any activity not stopped in this JVM.
        ReflectionHelpers.setStaticField(RDSAppWearMainActivity.class, "currentFragment", null);
        // setup runs create, start, postCreate, resume and visible, so the drawer and the ON AIR
        // section exist before any test step.
        controller = Robolectric.buildActivity(RDSAppWearMainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        // Finishes the lifecycle so that the next test begins from a destroyed activity.
        controller.pause().stop().destroy();
    }

    /** The phone serializes its update and sends it; the watch reads it from the message. */
    private void send(String json) {
        Gson gson = new Gson();
        // Single quotes become double quotes so tests can write JSON inline; parsing into
        // RDSWearDataUpdateDTO and serializing again drops any key the DTO doesn't declare and
        // uses Gson's own formatting.
        String wire = gson.toJson(gson.fromJson(json.replace('\'', '"'), RDSWearDataUpdateDTO.class));
        // Sent as raw bytes on the update path; the idle that follows lets the main thread handle
        // the message before the caller asserts.
        PhoneSide.sendMessage(RDSWearToMobileManager.RDS_UPDATEDATA_ACTION, wire.getBytes());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private int icon(View root, int id) {
        // Gives the resource id the ImageView's drawable was built from, so icons are compared by
        // resource; covers taken from the memory cache are compared by Bitmap object instead.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The first four icon ids of the wear navigation drawer, in drawer order: position 0 is ON
     * AIR, 1 PLAYLIST, 2 PODCAST and 3 TUTTIPAZZI, as the first test checks.
     */
    private static final int[] DRAWER = {androidx.wear.R.id.ws_nav_drawer_icon_0, androidx.wear.R.id.ws_nav_drawer_icon_1,
            androidx.wear.R.id.ws_nav_drawer_icon_2, androidx.wear.R.id.ws_nav_drawer_icon_3};

    private void pick(int pos) {
        // Clicking the icon view selects the section; the idle lets the container swap in the
        // section's view.
        activity.findViewById(DRAWER[pos]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list() {
        // Assumes a list section (PLAYLIST, PODCAST or TUTTIPAZZI) is shown, whose first child is
        // a RecyclerView.
        return (RecyclerView) ((ViewGroup) shown()).getChildAt(0);
    }

    private int rows() {
        // Counts the list's child views, that is the rows laid out, not the adapter's item count.
        return list().getChildCount();
    }

    /** The row view that the adapter put in the list's row at pos. */
    private View row(int pos) {
        return ((ViewGroup) list().getChildAt(pos)).getChildAt(0);
    }

    private View shown() {
        // Assumes the container holds a single child; the first test checks that re-picking a
        // section or coming back to the activity doesn't add a second one.
        return ((ViewGroup) activity.findViewById(R.id.wearFragmentContainer)).getChildAt(0);
    }

    @Test
    public void opensOnAirAndSwitchesSectionsFromTheDrawer() {
        assertTrue(shown() instanceof RDSAppWearOnAirFragment);
        String[] titles = {"ON AIR", "PLAYLIST", "PODCAST", "TUTTIPAZZI"};
        int[] icons = {R.drawable.rds_androidwear2_menu_onair, R.drawable.rds_androidwear2_menu_playlist,
                R.drawable.rds_androidwear2_menu_podcast, R.drawable.rds_androidwear2_menu_tuttipazzi};
        for (int i = 0; i < 4; i++) {
            View item = activity.findViewById(DRAWER[i]);
            assertEquals(titles[i], item.getContentDescription());
            // The drawer item's drawable is read through reflection from its mDrawable field and
            // then matched by resource id.
            assertEquals(icons[i], shadowOf((Drawable) ReflectionHelpers.getField(item, "mDrawable")).getCreatedFromResId());
        }
        // Picking PLAYLIST replaces ON AIR in the container.
        pick(1);
        View playlist = shown();
        assertTrue(playlist instanceof RDSAppWearPlaylistFragment);
        // Picking the section that is already shown must keep the same view and must not add
        // another, so the container still has one child.
        pick(1);
        assertEquals(playlist, shown());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.wearFragmentContainer)).getChildCount());
        // Back from another screen, ON AIR shows alone again.
        controller.pause().stop().restart().resume();
        // The restart must not leave the old section stacked on ON AIR.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.wearFragmentContainer)).getChildCount());
        assertTrue(shown() instanceof RDSAppWearOnAirFragment);
    }

    @Test
    public void onAirShowsTheSongOrDefaultsAndFlipsTheFavourite() {
        // Cached under "cover_" plus the song's music_log_idmusicdb (cover_4242 here), so the
        // screen finds the cover without needing the phone.
        Bitmap cover = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        RDSAppWearMainActivity.getMemoryCache().put("cover_4242", cover);
        // The same song is sent with id 4242, whose cover is cached, and with id 0, which has no
        // cached cover.
        String song = "'musicLog':{'music_log_title':'Song','music_log_artist':'Singer','music_log_idmusicdb':%d,'music_log_cover_400x400':'c.jpg'}";
        send("{'playerState':1,'userLogged':true,'musicLogFavourite':true," + String.format(song, 4242) + "}");
        View onAir = shown();
        assertEquals("Song", text(onAir, R.id.wearOnAirTitleTextView));
        assertEquals("Singer", text(onAir, R.id.wearOnAirSubtitleTextView));
        // playerState 1 shows the pause icon; playerState 2, further down, shows the play icon.
        assertEquals(R.drawable.rds_androidwear2_pause, icon(onAir, R.id.wearOnAirPlayPauseImageButton));
        assertEquals(cover, ((BitmapDrawable) ((ImageView) onAir.findViewById(R.id.wearOnAirBkgImageView)).getDrawable()).getBitmap());
        ImageView favourite = onAir.findViewById(R.id.waerOnAirFavouriteImageButton);
        assertEquals(View.VISIBLE, favourite.getVisibility());
        assertEquals(R.drawable.rds_androidwear2_like, icon(onAir, R.id.waerOnAirFavouriteImageButton));
        // Each click flips the icon from like to no_like and back; the way back uses the like
        // animation, which must be running after the click.
        favourite.performClick();
        assertEquals(R.drawable.rds_androidwear2_no_like, icon(onAir, R.id.waerOnAirFavouriteImageButton));
        favourite.performClick();
        assertEquals(R.drawable.rds_androidwear_like_animation, icon(onAir, R.id.waerOnAirFavouriteImageButton));
        assertTrue(((AnimationDrawable) favourite.getDrawable()).isRunning());

        // With playerState 0 and id 0 the favourite is hidden even though userLogged is true, and
        // with no cover_0 in the cache the placeholder shows.
        send("{'playerState':0,'userLogged':true," + String.format(song, 0) + "}");
        assertEquals(View.INVISIBLE, favourite.getVisibility());
        assertEquals(R.drawable.placeholder_smartwatch, icon(onAir, R.id.wearOnAirBkgImageView));
        // Without userLogged the favourite stays hidden, even with a cached cover and
        // musicLogFavourite true.
        send("{'playerState':1,'musicLogFavourite':true," + String.format(song, 4242) + "}");
        assertEquals(View.INVISIBLE, favourite.getVisibility());

        // With playerState 2 the sent song is ignored: the title and subtitle fall back to the
        // fixed RDS texts and the cover falls back to the placeholder.
        send("{'playerState':2," + String.format(song, 4242) + "}");
        assertEquals("RDS", text(onAir, R.id.wearOnAirTitleTextView));
        assertEquals("100% Grandi Successi", text(onAir, R.id.wearOnAirSubtitleTextView));
        assertEquals(R.drawable.rds_androidwear2_play, icon(onAir, R.id.wearOnAirPlayPauseImageButton));
        assertEquals(R.drawable.placeholder_smartwatch, icon(onAir, R.id.wearOnAirBkgImageView));
    }

    @Test
    public void onAirShowsAPlaylistOrPodcastItemSentAsTheSingleAudio() {
        View onAir = shown();
        // audioType selects how singleAudio is read: a PlaylistItemDTO shows title and artist, a
        // PodcastItemDTO shows post_title and categoryTitle.
        send("{'singleAudio':{'audioType':'PlaylistItemDTO','title':'Tune','artist':'Band'}}");
        assertEquals("Tune", text(onAir, R.id.wearOnAirTitleTextView));
        assertEquals("Band", text(onAir, R.id.wearOnAirSubtitleTextView));
        send("{'singleAudio':{'audioType':'PodcastItemDTO','post_title':'Episode','categoryTitle':'Show'}}");
        assertEquals("Episode", text(onAir, R.id.wearOnAirTitleTextView));
        assertEquals("Show", text(onAir, R.id.wearOnAirSubtitleTextView));
        // A singleAudio with no audioType (here only an objId) brings back the default RDS title.
        send("{'singleAudio':{'objId':'stream'}}");
        assertEquals("RDS", text(onAir, R.id.wearOnAirTitleTextView));
    }

    @Test
    public void playlistListsTheSongsAndATapPlaysOne() {
        // PLAYLIST is picked first so that the list is on screen when the data arrives.
        pick(1);
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Cached under "playlist_" plus objId, so row p2 shows this bitmap while p1, not cached,
        // shows the placeholder.
        RDSAppWearMainActivity.getMemoryCache().put("playlist_p2", image);
        send("{'playlist':[{'onAir':true,'title':'Now'},{'objId':'p1','title':'One','artist':'Ann','cover_thumb':'t1'},"
                + "{'objId':'p2','title':'Two','artist':'Bob'}]}");
        assertEquals(3, rows());
        // The onAir item becomes row 0 with its header shown; the other items follow in order.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.wearPlaylistItemHeaderContainer).getVisibility());
        assertEquals("One", text(row(1), R.id.wearPlaylistItemTitleTextView));
        assertEquals("Ann", text(row(1), R.id.wearPlaylistItemAuthorTextView));
        assertEquals(R.drawable.placeholder_smartwatch, icon(row(1), R.id.wearPlaylistItemImageView));
        assertEquals("Two", text(row(2), R.id.wearPlaylistItemTitleTextView));
        assertEquals(image, ((BitmapDrawable) ((ImageView) row(2).findViewById(R.id.wearPlaylistItemImageView)).getDrawable()).getBitmap());

        // Tapping the onAir header row starts nothing, while tapping p1 opens the single-audio
        // screen with the label, the texts, cover_thumb as imageUrl and the item itself as the
        // singleaudio extra.
        row(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        row(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RDSAppWearSingleAudioActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("PLAYLIST", intent.getStringExtra("label"));
        assertEquals("One", intent.getStringExtra("audioTitle"));
        assertEquals("Ann", intent.getStringExtra("audioSubtitle"));
        assertEquals("t1", intent.getStringExtra("imageUrl"));
        assertEquals("p1", ((PlaylistItemDTO) intent.getSerializableExtra("singleaudio")).getObjId());

        // An empty first item still takes a row, so Kept lands in row 1. The one-item list sent
        // next is expected to leave the row count at two.
        send("{'playlist':[{},{'title':'Kept'}]}");
        assertEquals(2, rows());
        assertEquals("Kept", text(row(1), R.id.wearPlaylistItemTitleTextView));
        send("{'playlist':[{'title':'Kept'}]}");
        assertEquals(2, rows());
    }

    @Test
    public void podcastAndTuttipazziListCategoriesAndATapPlaysTheFirstItem() {
        // One category with two items: the row shows the category title plus the first item's
        // post_title and data_podcast. A tap sends categoryTitle as audioTitle, post_title as
        // audioSubtitle and archiveImage as imageUrl.
        String category = "[{'category':'7','title':'Cat','archiveImage':'a7','data':[{'objId':'e1','post_title':'Ep',"
                + "'categoryTitle':'Show','data_podcast':'2024-01-02'},{'post_title':'Old'}]}]";
        String[] sections = {"PODCAST", "TUTTIPAZZI"};
        for (int i = 0; i < 2; i++) {
            // Drawer positions 2 and 3 pick PODCAST and TUTTIPAZZI; the update key is the section
            // name in lower case, so the same category JSON fills either list.
            pick(2 + i);
            send("{'" + sections[i].toLowerCase() + "':" + category + "}");
            // Row 0 is a header carrying the section's name, and row 1 is the category.
            assertEquals(2, rows());
            assertEquals(sections[i], text(row(0), R.id.wearPodcastItemHeaderTextView));
            assertEquals("Cat", text(row(1), R.id.wearPodcastItemCategoryTextView));
            assertEquals("Ep", text(row(1), R.id.wearPodcastItemTitleTextView));
            assertEquals("2024-01-02", text(row(1), R.id.wearPodcastItemDateTextView));
            row(1).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(sections[i], intent.getStringExtra("label"));
            assertEquals("Show", intent.getStringExtra("audioTitle"));
            assertEquals("Ep", intent.getStringExtra("audioSubtitle"));
            assertEquals("a7", intent.getStringExtra("imageUrl"));
            assertTrue(intent.getSerializableExtra("singleaudio") instanceof PodcastItemDTO);
        }
    }

    @Test
    public void singleAudioShowsWhatItWasOpenedWithAndTogglesPlayPause() {
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Cached under "singleaudio_" plus the audioId extra, so the screen shows this bitmap as
        // soon as it opens.
        RDSAppWearMainActivity.getMemoryCache().put("singleaudio_s1", image);
        Intent intent = new Intent(activity, RDSAppWearSingleAudioActivity.class).putExtra("audioId", "s1")
                .putExtra("imageUrl", "i1").putExtra("label", "PODCAST").putExtra("audioTitle", "Show")
                .putExtra("audioSubtitle", "Ep").putExtra("singleaudio", new PodcastItemDTO());
        // Runs on its own controller, separate from the main activity that start set up, and is
        // destroyed at the end of the test.
        ActivityController<RDSAppWearSingleAudioActivity> single = Robolectric.buildActivity(RDSAppWearSingleAudioActivity.class, intent).setup();
        View screen = single.get().getWindow().getDecorView();
        assertEquals("PODCAST", text(screen, R.id.wearSingleAudioLabelTextView));
        assertEquals("Show", text(screen, R.id.wearSingleAudioTitleTextView));
        assertEquals("Ep", text(screen, R.id.wearSingleAudioSubtitleTextView));
        assertEquals(image, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.wearSingleAudioBkgImageView)).getDrawable()).getBitmap());
        // The screen opens showing pause, and each click swaps the icon between play and pause.
        assertEquals(R.drawable.rds_androidwear2_pause, icon(screen, R.id.wearSingleAudioPlayPauseImageButton));
        screen.findViewById(R.id.wearSingleAudioPlayPauseImageButton).performClick();
        assertEquals(R.drawable.rds_androidwear2_play, icon(screen, R.id.wearSingleAudioPlayPauseImageButton));
        screen.findViewById(R.id.wearSingleAudioPlayPauseImageButton).performClick();
        assertEquals(R.drawable.rds_androidwear2_pause, icon(screen, R.id.wearSingleAudioPlayPauseImageButton));
        // In the background the audio was stopped, so back in front the screen offers play.
        single.pause().stop().restart().resume();
        assertEquals(R.drawable.rds_androidwear2_play, icon(screen, R.id.wearSingleAudioPlayPauseImageButton));
        screen.findViewById(R.id.wearSingleAudioPlayPauseImageButton).performClick();
        assertEquals(R.drawable.rds_androidwear2_pause, icon(screen, R.id.wearSingleAudioPlayPauseImageButton));
        single.pause().stop().destroy();
    }
}
