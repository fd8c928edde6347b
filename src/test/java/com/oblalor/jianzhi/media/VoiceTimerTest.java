/*
 * Covers VoiceTimer under Robolectric's shadow recorder and player, with external storage reported
 * as mounted. The meter test builds its own timer with a JSON-RPC client that queues each reported
 * level. The other tests share the default-constructed timer. They check that the recorder is
 * released when stop or prepare throws, and that starting a clip ends the previous player.
 */
package com.oblalor.jianzhi.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import com.oblalor.jianzhi.JZAppConfig;
import com.oblalor.jianzhi.rpc.DefaultJsonRpcClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Voice record and play for a web page (job 24); the shadow recorder hears silence (peak 0). */
@RunWith(RobolectricTestRunner.class)
public class VoiceTimerTest {
    private final VoiceTimer timer = new VoiceTimer();

    @Before
    public void init() {
        JZAppConfig.init(RuntimeEnvironment.getApplication());
        // Storage is reported mounted before any test starts recording.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void silenceIsSentAsLevelZero() throws Exception {
        final BlockingQueue<String> levels = new LinkedBlockingQueue<String>();
        // Only the level argument is kept; the timer passes it as a string.
        VoiceTimer meter = new VoiceTimer(new DefaultJsonRpcClient() {
            @Override
            public void voice(String action, String level, double current, long total, String playId, String recordId, long length) {
                levels.add(level);
            }
        }, "updateMeters", null, 0, 0, null, "r1", 0);
        meter.setRecorder(new MediaRecorder());
        // Once the recorder is set, a level must arrive within 5 seconds.
        assertEquals("0", levels.poll(5, TimeUnit.SECONDS));
        // The timer is cancelled so its task does not keep firing after the test.
        meter.getTimer().cancel();
    }

    @Test
    public void aStopThatFailsReleasesTheRecorderAndReportsTheFailure() {
        assertTrue(timer.startRecord());
        // MediaRecorder.stop throws RuntimeException when no valid data was recorded; this
        // subclass forces that path.
        MediaRecorder tooShort = new MediaRecorder() {
            @Override
            public void stop() {
                throw new RuntimeException("stop failed");
            }
        };
        // The failing recorder is swapped in after startRecord, so stopRecord acts on it.
        timer.setRecorder(tooShort);
        timer.stopRecord();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(tooShort).getState());
        assertNull(timer.getRecorder());
        assertNull(timer.getResultFilePath());
        // The toast joins the fixed failure text with the exception's message.
        assertEquals("录制失败 ,失败信息=stop failed", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A shadow whose prepare always throws. It keeps itself in last so the test can read the
     * released state afterwards.
     */
    @Implements(MediaRecorder.class)
    public static class BusyMic extends ShadowMediaRecorder {
        static BusyMic last;

        @Implementation
        @Override
        protected void prepare() {
            last = this;
            throw new IllegalStateException("mic busy");
        }
    }

    @Test
    @Config(shadows = BusyMic.class)
    public void aStartThatFailsReleasesTheRecorder() {
        assertFalse(timer.startRecord());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, BusyMic.last.getState());
        assertNull(timer.getRecorder());
    }

    @Test
    public void playingClipsInTurnReleasesEachPreviousPlayer() {
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Records every MediaPlayer created from here on, in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        timer.startPlaying("/none/a.amr", timer, null, true); // unknown to the shadow player: prepare fails
        timer.startPlaying("/none/b.amr", timer, null, true);
        // Starting the second clip must end the first player, leaving it in END, the state that
        // release leads to.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }
}
