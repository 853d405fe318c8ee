/*
 * The TV's sound and video parts, for runs here under Robolectric, where the host plays the TV:
 * each answers as a TV's does where Robolectric's own shadow does not, and prints what it plays.
 * A file on disk plays for half a second, a missing one throws IOException and an empty one fails
 * to prepare with IOException; a sound pool reports each sound loaded; a video view prepares each
 * video it is given. Every speech engine prints what it speaks. AppHost runs with all of them.
 */
package stubs;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.VideoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

public final class TvShadows {
    private TvShadows() {
    }

    /** Throws a checked exception where the shadowed method's signature does not declare it. */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void raise(Throwable e) throws E {
        throw (E) e;
    }

    @Implements(MediaPlayer.class)
    public static class TvMediaPlayer extends ShadowMediaPlayer {
        /** The names of the files played, in order. */
        public static final List<String> played = new ArrayList<>();
        private String name;
        private boolean empty;

        @Implementation
        protected void setDataSource(String path) throws IOException {
            if (!new File(path).isFile()) {
                throw new FileNotFoundException(path);
            }
            addMediaInfo(DataSource.toDataSource(path), new MediaInfo(500, 0));
            super.setDataSource(path);
            name = new File(path).getName();
            empty = new File(path).length() == 0;
        }

        @Implementation
        protected void prepare() {
            if (empty) {
                TvShadows.<RuntimeException>raise(new IOException("Prepare failed: " + name));
            }
            super.prepare();
        }

        @Implementation
        protected void start() {
            super.start();
            played.add(name);
            System.out.println("played: " + name);
        }
    }

    @Implements(SoundPool.class)
    public static class TvSoundPool extends ShadowSoundPool {
        private final Map<Integer, String> names = new HashMap<>();

        @Implementation
        protected int load(Context context, int resId, int priority) {
            int soundId = super.load(context, resId, priority);
            names.put(soundId, context.getResources().getResourceEntryName(resId));
            new Handler(Looper.getMainLooper()).post(() -> notifyResourceLoaded(resId, true));
            return soundId;
        }

        @Implementation
        protected int _play(int soundId, float leftVolume, float rightVolume, int priority, int loop, float rate, int playerId) {
            System.out.println("chime: " + names.get(soundId));
            return super._play(soundId, leftVolume, rightVolume, priority, loop, rate, playerId);
        }
    }

    @Implements(TextToSpeech.class)
    public static class TvTextToSpeech extends ShadowTextToSpeech {
        @Implementation
        protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
            System.out.println("spoken: " + text);
            return super.speak(text, queueMode, params, utteranceId);
        }
    }

    @Implements(VideoView.class)
    public static class TvVideoView extends ShadowVideoView {
        /** Prepares the video once the caller is done, as a TV's player does, and reports it. */
        @Implementation
        protected void setVideoPath(String path) {
            super.setVideoPath(path);
            new Handler(Looper.getMainLooper()).post(() -> {
                MediaPlayer player = new MediaPlayer();
                // A TV's player starts at full volume.
                player.setVolume(1, 1);
                if (getOnPreparedListener() != null) {
                    getOnPreparedListener().onPrepared(player);
                }
                boolean muted = ((ShadowMediaPlayer) Shadow.extract(player)).getLeftVolume() == 0;
                System.out.println("played video: " + path + (muted ? ", muted" : "") + (player.isLooping() ? ", looping" : ""));
            });
        }
    }
}
