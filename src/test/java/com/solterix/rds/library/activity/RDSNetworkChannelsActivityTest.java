/*
 * Runs RDSNetworkChannelsActivity against an RDSApiStubServer that serves the
 * network_channels.json resource, and checks the channel list, the songs shown for the selected
 * channel, and the play and stop intents sent to TestMediaService. Each test starts the server and
 * points RDSApiClient's channels URL at it, then starts the activity with the source id, whether a
 * stream was playing and the media service class as extras. Loading happens off the main thread,
 * so tests poll the rendered text with await until the expected line appears.
 */
package com.solterix.rds.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solterix.rds.library.radio.view.RDSNetworkChannelsView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import rds.library.shared.core.ResId;
import rds.library.shared.core.api.RDSApiClient;
import rds.library.shared.core.api.stub.RDSApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class RDSNetworkChannelsActivityTest {

    private RDSApiStubServer server;
    private ActivityController<RDSNetworkChannelsActivity> controller;
    private RDSNetworkChannelsView view;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = RDSApiStubServer.start(Paths.get(getClass().getResource("/network_channels.json").toURI()));
        // Set before every test so the activity loads from this test's server; the failed-load
        // test overrides it.
        RDSApiClient.setNetworkChannelsUrl(server.getNetworkChannelsUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void start() {
        start(false);
    }

    private void start(boolean streamWasPlaying) {
        Intent intent = new Intent(app, RDSNetworkChannelsActivity.class)
                .putExtra("sourceId", "rds")
                .putExtra("streamWasPlaying", streamWasPlaying)
                .putExtra("mediaServiceClassName", TestMediaService.class.getName());
        controller = Robolectric.buildActivity(RDSNetworkChannelsActivity.class, intent).setup();
        // ResId.channelsView is looked up after setup, once the layout exists.
        view = controller.get().findViewById(ResId.channelsView);
    }

    private String text(View v) {
        if (v instanceof TextView) {
            // Each TextView's text ends with a newline, so shows matches text that ends a line; it
            // still matches a suffix such as "Artist B" within "Now: Song B - Artist B".
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all.append(text(((ViewGroup) v).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private boolean shows(String s) {
        return text(view).contains(s + "\n");
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper so results posted
        // from the loading thread are applied; the final assert makes a timeout fail the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private View find(View v, String s) {
        // Depth-first search for the first TextView whose text equals s exactly; it returns null
        // when there is none, so click then throws.
        if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), s);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void click(String s) {
        find(view, s).performClick();
    }

    private void assertService(String action, String url) {
        // Takes the next started service intent, so each call consumes one play or stop in the
        // order they were sent.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(TestMediaService.class.getName(), intent.getComponent().getClassName());
        assertEquals(action, intent.getAction());
        if (url != null) {
            assertEquals(url, intent.getStringExtra("url"));
            // Play intents must carry the URL and a contentType of 2; stop intents are checked by
            // action only.
            assertEquals(2, intent.getIntExtra("contentType", 0));
        }
    }

    @Test
    public void loadsChannelsAndTheSourceChannelSongs() throws Exception {
        start();
        // The source channel rds is selected on load, so its before, now and next songs show.
        await(() -> shows("Now: Song B - Artist B"));
        assertTrue(shows("Radio Two") && shows("RDS") && shows("Talk"));
        assertTrue(shows("Before: Song A - Artist A") && shows("Next: Song C - Artist C"));
    }

    @Test
    public void selectingAChannelShowsItsSongsAndSwitchesAPlayingStream() throws Exception {
        // With streamWasPlaying true the activity plays the source channel right away, without a
        // PLAY click.
        start(true);
        await(() -> shows("Now: Song B - Artist B"));
        assertService("action_play", "http://localhost/rds.mp3");
        // Selecting another channel while playing switches the stream, and the new channel's songs
        // replace the old ones.
        click("Radio Two");
        assertService("action_play", "http://localhost/two.mp3");
        await(() -> shows("Now: Song X - Artist X"));
        assertFalse(shows("Before: Song A - Artist A"));

        click("Talk");
        assertFalse(text(view).contains("Song"));

        // PLAY on Talk starts its stream; going back to RDS switches the stream again and keeps
        // the button at STOP.
        click("PLAY");
        assertService("action_play", "http://localhost/talk.mp3");
        click("RDS");
        assertService("action_play", "http://localhost/rds.mp3");
        assertTrue(shows("STOP"));
        await(() -> shows("Now: Song B - Artist B"));
    }

    @Test
    public void playTogglesAndCloseStopsAndFinishes() throws Exception {
        start();
        await(() -> shows("Now: Song B - Artist B"));
        // The button toggles: PLAY sends action_play and becomes STOP, and STOP sends action_stop.
        click("PLAY");
        assertService("action_play", "http://localhost/rds.mp3");
        click("STOP");
        assertService("action_stop", null);
        click("PLAY");
        assertService("action_play", "http://localhost/rds.mp3");

        click("CLOSE");
        assertService("action_stop", null);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void playAfterSwitchingAwayFromAChannelPlaysIt() throws Exception {
        start();
        await(() -> shows("Now: Song B - Artist B"));
        click("PLAY");
        assertService("action_play", "http://localhost/rds.mp3");
        click("Radio Two");
        assertService("action_play", "http://localhost/two.mp3");
        click("STOP");
        assertService("action_stop", null);
        // After STOP, selecting a channel sends nothing, and the next PLAY plays the selected
        // channel.
        click("RDS");
        click("PLAY");
        assertService("action_play", "http://localhost/rds.mp3");
        // Talk has no current URL, so selecting it moves nothing: its PLAY does.
        click("Talk");
        click("PLAY");
        assertService("action_play", "http://localhost/talk.mp3");
        click("STOP");
        assertService("action_stop", null);
        click("RDS");
        click("PLAY");
        assertService("action_play", "http://localhost/rds.mp3");
    }

    @Test
    public void appButtonLaunchesAnInstalledAppElseOpensTheStore() throws Exception {
        // Registers a launcher activity for com.example.rds so that it resolves as installed;
        // com.example.talk gets none.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.rds";
        info.activityInfo.name = "com.example.rds.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.rds"), info);
        start();
        await(() -> shows("RDS"));

        ((ViewGroup) find(view, "RDS").getParent()).getChildAt(1).performClick();
        // The second child of a channel name's parent is its app button; for an installed app it
        // starts that app's launcher activity.
        Intent launched = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("com.example.rds.Main", launched.getComponent().getClassName());

        ((ViewGroup) find(view, "Talk").getParent()).getChildAt(1).performClick();
        // With no launcher found, the button opens the store page for the package named in the
        // channel data.
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.talk", store.getDataString());
    }

    @Test
    public void failedLoadsShowNothingAndTheNextStartLoadsAgain() throws Exception {
        // A bad path makes the load fail, so the view reports needsRefresh and shows no channels.
        RDSApiClient.setNetworkChannelsUrl(server.getNetworkChannelsUrl() + "/missing");
        start();
        await(view::needsRefresh);
        assertFalse(shows("RDS"));

        RDSApiClient.setNetworkChannelsUrl(server.getNetworkChannelsUrl());
        // Restarting the stopped activity with the right URL must load again, and a successful
        // load clears needsRefresh.
        controller.stop().restart();
        await(() -> shows("Now: Song B - Artist B"));
        assertFalse(view.needsRefresh());

        // With the server gone, selecting Radio Two fails to load its songs and no song lines
        // remain.
        server.stop();
        click("Radio Two");
        await(() -> !text(view).contains("Song"));
    }
}
