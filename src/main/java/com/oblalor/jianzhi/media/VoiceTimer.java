/*
 * Records microphone audio to an AMR file on external storage, plays a file back, and, when built
 * with the full constructor, sends voice status to a JSON-RPC client every 300 ms. Recording runs
 * startRecord and then stopRecord, which sets the duration in whole seconds and the path that
 * getResultFilePath returns. Playback keeps one MediaPlayer, and this object listens for its
 * completion and error events and passes either one, once, to the listener given to startPlaying.
 * The timer task reads mAction on each tick: "updateMeters" turns the recorder's amplitude into a
 * level string, and "playProgress" advances mCurrent after each send.
 */
package com.oblalor.jianzhi.media;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.oblalor.jianzhi.JZAppConfig;
import com.oblalor.jianzhi.rpc.DefaultJsonRpcClient;
import com.oblalor.jianzhi.utils.DLog;
import com.oblalor.jianzhi.utils.FileUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音类
 */
public class VoiceTimer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Created only by the eight-argument constructor, so getTimer returns null on an instance
     * built with the empty one.
     */
    private Timer mTimer;
    private DefaultJsonRpcClient mJsonRpcClient;
    private String mAction;

    /**
     * Sent on every tick; only "updateMeters" mode overwrites it, otherwise the constructor's
     * value goes out unchanged.
     */
    private String mLevel;
    /**
     * Grows by 0.3 per 300 ms tick in "playProgress" mode, so it keeps pace with elapsed seconds:
     * after 10 ticks from 0 it is about 3.0.
     */
    private double mCurrent;
    private long mTotal;
    private String mPlayId;
    private String mRecordId;
    private long mLength;

    private MediaRecorder mRecorder;
    private String mRecordFilePath;
    private long mStartTime;
    /**
     * Shared by both paths: stopRecord stores the recorded seconds, and startPlaying overwrites it
     * with the playback duration.
     */
    private long mDuration;

    private MediaPlayer mPlayer;
    /**
     * Cleared after the first event it receives, so each startPlaying call yields at most one
     * callback.
     */
    private MediaPlayer.OnCompletionListener mCurrentListener;

    public VoiceTimer() {
    }

    public VoiceTimer(DefaultJsonRpcClient client, String action, String level, double current,
            long total, String playId, String recordId, long length) {
        mJsonRpcClient = client;
        mAction = action;
        mLevel = level;
        mCurrent = current;
        mTotal = total;
        mPlayId = playId;
        mRecordId = recordId;
        mLength = length;

        mTimer = new Timer();
        // The task first runs after 300 ms and then every 300 ms on the Timer's own thread until
        // the Timer is cancelled, so it reads these fields from that thread.
        mTimer.schedule(new SendTimerTask(), 300, 300);
    }

    public Timer getTimer() {
        return mTimer;
    }

    public MediaRecorder getRecorder() {
        return mRecorder;
    }

    public void setRecorder(MediaRecorder recorder) {
        mRecorder = recorder;
    }

    /**
     * 开始录音
     */
    public boolean startRecord() {
        // Returns false without creating a recorder when no SD card is available; otherwise true
        // only if prepare and start both succeed.
        boolean recordSuccess = false;
        if (!FileUtil.sdcardAvailable()) {
            Toast.makeText(JZAppConfig.appContext, "sd卡不存在!", Toast.LENGTH_LONG).show();

        } else {
            // 创建目录
            File recordDir = new File(Environment.getExternalStorageDirectory()
                    + "/ganji/record");
            if (!recordDir.exists()) {
                recordDir.mkdirs();
            }

            // 文件路径
            mRecordFilePath = recordDir.getAbsolutePath() + "/" + System.currentTimeMillis()
                    + ".amr";

            // 初始化
            mRecorder = new MediaRecorder();
            // MediaRecorder needs this order, with the source before the format and the encoder
            // and output file after it, all before prepare.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mRecordFilePath);

            try {
                // 准备
                mRecorder.prepare();

                // 开始
                mRecorder.start();

                // Taken after start returns, so the prepare time is not counted in the duration.
                mStartTime = System.currentTimeMillis();

                recordSuccess = true;

            } catch (Throwable t) {
                // The failed recorder is freed and cleared, so a later stopRecord does nothing.
                mRecorder.release();
                mRecorder = null;
                Toast.makeText(JZAppConfig.appContext, "录制失败,请重新录制!", Toast.LENGTH_LONG).show();
                DLog.e("html5", t.getMessage());
            }
        }
        return recordSuccess;
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        if (mRecorder != null) {
            try {
                // 当前时间
                long endTime = System.currentTimeMillis();

                // Integer division truncates: 2,900 ms gives 2, and anything under a second gives
                // 0, which makes startPlaying fall back to the player's own duration.
                mDuration = (endTime - mStartTime) / 1000;

                // release() passes a failing stop (e.g. stopped too soon after start) on to the
                // catch below, which drops the file path.
                release();

            } catch (Throwable t) {
                mRecordFilePath = null;
                Toast.makeText(JZAppConfig.appContext, "录制失败 ,失败信息=" + t.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 返回时长
     */
    public long getDuration() {
        return mDuration;
    }

    /**
     * 返回文件路径
     */
    public String getResultFilePath() {
        return mRecordFilePath;
    }

    /**
     * Called only from stopRecord, which catches what stop throws.
     */
    private void release() {
        if (mRecorder != null) {

            try {
                // 停止
                mRecorder.stop();
            } finally {
                // Released and cleared even when stop throws, for example when stopped too soon
                // after start; the error goes on to the caller.
                mRecorder.release();
                mRecorder = null;
            }
        }
    }

    /**
     * 停止播放
     */
    public void stopPlay() {
        // Stops only a player that is playing; a player prepared with isPlay false is left as it
        // is, and the next startPlaying releases it.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
    }

    public void startPlaying(String filePath, VoiceTimer voiceTimer,
            MediaPlayer.OnCompletionListener completionListener, boolean isPlay) {
        mCurrentListener = completionListener;
        // Each call creates a new player and releases the previous one.
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        // Both events come to this object rather than to the caller, so they pass through
        // mCurrentListener and its one-shot clearing.
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnCompletionListener(this);

        try {
            mPlayer.reset();
            mPlayer.setDataSource(filePath);
            mPlayer.prepare();
            // A zero duration from voiceTimer falls back to the player's milliseconds, so 4,500 ms
            // gives 4; a nonzero value, such as the seconds recorded by stopRecord, is kept.
            mDuration = voiceTimer.getDuration() == 0 ? mPlayer.getDuration() / 1000 : voiceTimer
                    .getDuration();
            // With isPlay false the file is only prepared, which still fills mDuration.
            if (isPlay) {
                mPlayer.start();
            }
        } catch (Exception e) {
            DLog.e("Record", e.getMessage());
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mCurrentListener != null) {
            mCurrentListener.onCompletion(mp);
            mCurrentListener = null;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer also call onCompletion, which finds the listener
        // already cleared, so the caller gets a single event.
        if (mCurrentListener != null) {
            mCurrentListener.onCompletion(mp);
            mCurrentListener = null;
        }
        return false;
    }

    private class SendTimerTask extends TimerTask {

        @Override
        public void run() {

            if (TextUtils.equals(mAction, "updateMeters")) {
                // The value is 10·log10 of the peak amplitude since the last call. A zero
                // amplitude gives log(0) = -infinity, which casts to Integer.MIN_VALUE; that is
                // taken as 0 before rescaling, so it gives "0". This reads mRecorder without a null
                // check, so "updateMeters" needs a recorder set before the first tick.
                int d = (int) (10 * Math.log(mRecorder.getMaxAmplitude()) / Math.log(10));
                // Worked through: an amplitude of 1000 gives 30, then 30 / 7 = 4 and 4 * 10 = 40,
                // so "40"; values from 0 to 6 all give 0.
                d = Math.max(d, 0) / 7 * 10;
                if (d <= 0) {
                    mLevel = "0";
                } else if (d > 100) {
                    mLevel = "100";
                } else {
                    mLevel = String.valueOf(d);
                }
            }
            // Sent on every tick for any action; mCurrent is advanced only after the send, so the
            // first "playProgress" message carries the constructor's value.
            mJsonRpcClient.voice(mAction, mLevel, mCurrent, mTotal, mPlayId, mRecordId, mLength);

            if (TextUtils.equals(mAction, "playProgress")) {
                mCurrent += 0.3;
            }
        }
    }
}
