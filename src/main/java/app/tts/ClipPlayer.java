package app.tts;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class ClipPlayer {

    public  MediaPlayer player;

    private ArrayList<String> clipNames;

    private String folderName;

    private int index = 0;

    private boolean played = false;

    public static ArrayList<ClipPlayer> pendingPlayers = new ArrayList<>();

    private Context context;

    public static String language = "ar";

    public ClipPlayer(final String folderName, final String clipsList, final Context context) {
        this.folderName = folderName;
        // Names are trimmed where they are used, so "a, b" plays clips a and b.
        clipNames = new ArrayList<String>(Arrays.asList(clipsList.split(",")));
        this.context = context;
        player = new MediaPlayer();
        // Plays at once only when the queue is empty; this constructor never adds itself to
        // pendingPlayers.
        if (pendingPlayers.isEmpty()) {
            playCurrent();
        }

    }

    public void playCurrent () {
        try {
            String path = clipNames.get(index).trim();
            // Folder "ar" and clip "hello" open <filesDir>/TTS/ar/hello.mp3.
            player.setDataSource(context.getApplicationContext().getFilesDir().getPath() +
                    "/TTS/" + folderName + "/" + path + ".mp3");
            player.prepare();
            player.start();
            played = true;

            index++;
        } catch (IOException e) { // The audio file can't be found
            // A clip that fails to load is skipped by moving on to the next one, from idle.
            player.reset();
            index++;
            playCurrent();
        } catch (IndexOutOfBoundsException e) { // Last clip has already been played
            // Running past the last clip takes this list out of the shared queue, releases its
            // player, rewinds it and starts whichever player is now first. A list that played no
            // clip and is not queued is still in its constructor, so its caller speaks it instead.
            boolean queued = pendingPlayers.remove(this);
            player.release();
            index = 0;
            if (!queued && !played) {
                throw e;
            }
            if (pendingPlayers.size() > 0) {
                pendingPlayers.get(0).playCurrent();
            }
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer)
            {
                try {
                    if (index < clipNames.size()) {
                        player.stop();
                        // Reset returns the player to idle, the state in which it accepts a new
                        // data source.
                        player.reset();
                        String path = clipNames.get(index).trim();
                        player.setDataSource(context.getApplicationContext().getFilesDir().getPath() +
                                "/TTS/" + folderName + "/" + path + ".mp3");

                        player.prepare();
                        player.start();

                        index++;
                    } else {
                        // This list is finished, so it leaves the queue, its player is released
                        // and whichever player is now first starts.
                        pendingPlayers.remove(ClipPlayer.this);
                        player.release();
                        if (pendingPlayers.size() > 0) {
                            pendingPlayers.get(0).playCurrent();
                        }
                    }
                } catch (IOException e) { // The audio file can't be found
                    player.reset();
                    index++;
                    playCurrent();
                } catch (IndexOutOfBoundsException e) { // Last clip has already been played
                    pendingPlayers.clear();
                    index = 0;
                }
            }
        });
    }
}
