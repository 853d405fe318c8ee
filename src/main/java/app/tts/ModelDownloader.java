/*
 * Keeps each configured voice's text-to-speech archives up to date by comparing the versions saved
 * in preferences with those in the branch config. It enqueues a Fetch download for each default or
 * custom resource whose version changed or was never seen, then saves the new version map.
 * Downloads land under the app files directory in TTS/<language>/, and the shared listener unzips
 * each finished archive in place with ZipExtractor. The saved map is a JSON object from keys like
 * language + "_D" (default) and language + "_C" (custom) to version strings. All work starts from
 * the constructor, and there are no other public methods.
 */
package app.tts;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.date.PreferenceStore;
import app.display.model.DisplayConfig;
import app.display.model.LayoutConfiguration;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ModelDownloader {

    /**
     * Preference key under which the JSON version map is stored; the listener removes it on any
     * error or cancel.
     */
    public static String versionKey = "TTS_Version";

    Fetch fetchManager;

    Context context;

    FetchConfiguration fetch;

    FetchListener listener;

    public ModelDownloader(final DisplayConfig<LayoutConfiguration> config, Activity activity, Context context) {

        this.context = context;
        FetchConfiguration.Builder builder = new FetchConfiguration.Builder(activity);
        // Fetch runs at most three of the enqueued requests at once; the rest wait in its queue.
        builder.setDownloadConcurrentLimit(3);
        fetch = builder.build();
        // Every callback only logs, except onWaitingNetwork, which is empty, onCompleted, which extracts the archive at
        // the downloaded path, and onError and onCancelled, which forget the saved names.
        listener = new FetchListener() {

            @Override
            public void onStarted(Download download, List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {
                Log.e("Test", "onStarted");
            }

            @Override
            public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
                Log.e("Test", "onProgress  " + download.getProgress());
            }

            @Override
            public void onError(Download download, com.tonyodev.fetch2.Error error, Throwable throwable) {
                Log.e("Test", "onError");
                PreferenceStore.removeString(context, versionKey);
            }

            @Override
            public void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int totalBlocks) {
                Log.e("Test", "onDownloadBlockUpdated");
            }

            @Override
            public void onCancelled(Download download) {
                Log.e("Test", "onCancelled  ");
                PreferenceStore.removeString(context, versionKey);
            }

            @Override
            public void onRemoved(Download download) {
                Log.e("Test", "onRemoved  ");
            }

            @Override
            public void onAdded(Download download) {
                Log.e("Test", "onAdded");
            }

            @Override
            public void onDeleted(Download download) {
                Log.e("Test", "onDeleted  ");
            }

            @Override
            public void onPaused(Download download) {
                Log.e("Test", "onPaused  ");
            }

            @Override
            public void onWaitingNetwork(Download download) {
            }

            @Override
            public void onCompleted(Download download) {
                Log.e("Test", "onCompleted");
                Log.e("Test", download.getFile());
                String zipPath = download.getFile();
                // Unzips next to the archive, since the location is the path before the last
                // slash; for example, /x/TTS/en/v.zip gives /x/TTS/en.
                String unzipLocation = download.getFile().substring(0,
                        download.getFile().lastIndexOf("/"));
                new ZipExtractor(zipPath, unzipLocation).extract();
            }

            @Override
            public void onQueued(Download download, boolean b) {
                Log.e("Test", "onQueued");
            }
        };
        // The listener is attached before any request is enqueued below, so callbacks for this
        // run's downloads reach it.
        fetchManager = Fetch.Impl.getInstance(fetch);
        fetchManager.addListener(listener);
        HashMap<String, String> existingDownloads = loadVersions();
        // For each voice the default and custom resources are handled alike: a key that is
        // missing, or whose saved version differs from the config, causes a download, and the map
        // then holds the config version.
        for (int i = 0; i< config.getBranch().getVoices().size(); i++) {
            String defaultResLanguage = config.getBranch().getVoices().get(i).getLanguage() + "_D";
            String cacheResLanguage = config.getBranch().getVoices().get(i).getLanguage() + "_C";
            if (existingDownloads.containsKey(defaultResLanguage)) {
                // Example: if the saved en_D is "3" and the config says "4", the archive is
                // enqueued and en_D becomes "4"; had both been "4", nothing would be fetched.
                if (!existingDownloads.get(defaultResLanguage).equals(config.getBranch().getVoices().get(i)
                        .getDefaultResource().getVersion())) {
                    enqueueDownload(config.getBranch().getVoices().get(i).getDefaultResource().getUrl(),
                            config.getBranch().getVoices().get(i).getLanguage());
                    existingDownloads.remove(defaultResLanguage);
                    existingDownloads.put(defaultResLanguage, config.getBranch().getVoices().get(i)
                            .getDefaultResource().getVersion());
                }
            } else {
                enqueueDownload(config.getBranch().getVoices().get(i).getDefaultResource().getUrl(),
                        config.getBranch().getVoices().get(i).getLanguage());
                existingDownloads.put(defaultResLanguage, config.getBranch().getVoices().get(i)
                        .getDefaultResource().getVersion());
            }
            // Unlike the default branch, the custom version is written by the put after this
            // if-else, which runs whether or not a download was needed.
            if (existingDownloads.containsKey(cacheResLanguage)) {
                if (!existingDownloads.get(cacheResLanguage).equals(config.getBranch().getVoices().get(i)
                        .getCustomResource().getVersion())) {
                    enqueueDownload(config.getBranch().getVoices().get(i).getCustomResource().getUrl(),
                            config.getBranch().getVoices().get(i).getLanguage());
                    existingDownloads.remove(cacheResLanguage);
                }
            } else {
                enqueueDownload(config.getBranch().getVoices().get(i).getCustomResource().getUrl(),
                        config.getBranch().getVoices().get(i).getLanguage());
            }
            existingDownloads.put(cacheResLanguage, config.getBranch().getVoices().get(i)
                    .getCustomResource().getVersion());
        }
        // Names are saved as soon as downloads are enqueued; nothing here waits for a download to
        // finish. A download that fails or is cancelled forgets them, so the next run fetches again.
        saveVersions(existingDownloads);
    }

    private void enqueueDownload (String url, String idName) {
        // The target path is the files dir + /TTS/<idName>/ plus the URL's text from its last
        // slash on, which includes that slash.
        final String filePath = context.getApplicationContext().getFilesDir().getPath() +
                "/TTS/" + idName + "/" + url.substring(url.lastIndexOf("/"));
        Request request = new Request(url, filePath);
        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);
        // Both enqueue callbacks are empty, so progress and failures are seen only through the
        // listener.
        fetchManager.enqueue(request, result -> {
        }, error -> {
        });
    }

    /**
     * Rebuilds the saved map. With no saved string it is empty, and a parse or cast failure is
     * printed and keeps whatever entries were read before it, so unread keys count as missing and
     * their archives are fetched again.
     */
    private HashMap<String, String> loadVersions() {
        HashMap<String, String> existingVersions = new HashMap<String, String>();
        String savedVersions = PreferenceStore.getString(context, versionKey);
        if (savedVersions != null) {
            try {
                JSONObject savedJson = new JSONObject(savedVersions);
                Iterator<String> keys = savedJson.keys();
                while (keys.hasNext()) {
                    String language = keys.next();
                    // Each value must be a string; any other JSON type throws at this cast and
                    // ends the loop.
                    existingVersions.put(language, (String) savedJson.get(language));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return existingVersions;
    }

    private void saveVersions(HashMap<String, String> existingVersions) {
        // The whole map, including keys from voices no longer in the config, is written back as
        // one JSON string.
        String savedVersions = (new JSONObject(existingVersions)).toString();
        PreferenceStore.removeString(context, versionKey);
        PreferenceStore.putString(context, versionKey, savedVersions);
    }
}
