package app.tts;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.date.PreferenceStore;
import app.display.model.DisplayConfig;
import app.display.model.LayoutConfiguration;

import f.e.a.a;
import f.e.a.k_2;
import f.e.a.n_2;
import f.e.a.o;
import f.e.a.q;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Compares the stored resource names per language with the config and enqueues a download for any
 * that are new or changed.
 */
public class ModelDownloader {

    public static String versionKey = "TTS_Version";

    f.e.a.d_2 fetchManager;

    Context context;

    f.e.a.e_2 fetch;

    k_2 listener;

    public ModelDownloader(final DisplayConfig<LayoutConfiguration> config, Activity activity, Context context) {

        this.context = context;
        f.e.a.e_2.a builder = new f.e.a.e_2.a(activity);
        builder.b(3);
        fetch = builder.a();
        // Every callback only logs, except s, which is empty, and v, which extracts the archive at
        // the downloaded path.
        listener = new k_2() {

            @Override
            public void a(a download, List<? extends f.e.b.c_2> list, int i) {
                Log.e("Test", "onStarted");
            }

            @Override
            public void b(a download, long l, long l1) {
                Log.e("Test", "onProgress  " + download.v());
            }

            @Override
            public void c(a download, f.e.a.c_2 error, Throwable throwable) {
                Log.e("Test", "onError");
            }

            @Override
            public void d(a download, f.e.b.c_2 downloadBlock, int i) {
                Log.e("Test", "onDownloadBlockUpdated");
            }

            @Override
            public void g(a download) {
                Log.e("Test", "onCancelled  ");
            }

            @Override
            public void j(a download) {
                Log.e("Test", "onRemoved  ");
            }

            @Override
            public void k(a download) {
                Log.e("Test", "onAdded");
            }

            @Override
            public void m(a download) {
                Log.e("Test", "onDeleted  ");
            }

            @Override
            public void o(a download) {
                Log.e("Test", "onPaused  ");
            }

            @Override
            public void s(a download) {
            }

            @Override
            public void v(a download) {
                Log.e("Test", "onCompleted");
                Log.e("Test", download.l());
                String zipPath = download.l();
                // Archives are extracted beside themselves: ".../TTS/en/voice.zip" extracts into
                // ".../TTS/en".
                String unzipLocation = download.l().substring(0,
                        download.l().lastIndexOf("/"));
                new ZipExtractor(zipPath, unzipLocation).extract();
            }

            @Override
            public void w(a download, boolean b) {
                Log.e("Test", "onQueued");
            }
        };
        fetchManager = f.e.a.d_2.a_4.a(fetch);
        fetchManager.a(listener);
        HashMap<String, String> existingDownloads = loadVersions();
        for (int i = 0; i< config.getBranch().getLocalizations().size(); i++) {
            // Each language keeps two entries, "_D" for the default resource and "_C" for the
            // custom one, each holding the resource name.
            String defaultResLanguage = config.getBranch().getLocalizations().get(i).getLanguage() + "_D";
            String cacheResLanguage = config.getBranch().getLocalizations().get(i).getLanguage() + "_C";
            // A download is enqueued when the key is absent or the stored name differs from the
            // config.
            if (existingDownloads.containsKey(defaultResLanguage)) {
                if (!existingDownloads.get(defaultResLanguage).equals(config.getBranch().getLocalizations().get(i)
                        .getDefaultResource().getName())) {
                    enqueueDownload(config.getBranch().getLocalizations().get(i).getDefaultResource().getEntityId(),
                            config.getBranch().getLocalizations().get(i).getLanguage());
                    existingDownloads.remove(defaultResLanguage);
                    existingDownloads.put(defaultResLanguage, config.getBranch().getLocalizations().get(i)
                            .getDefaultResource().getName());
                }
            } else {
                enqueueDownload(config.getBranch().getLocalizations().get(i).getDefaultResource().getEntityId(),
                        config.getBranch().getLocalizations().get(i).getLanguage());
                existingDownloads.put(defaultResLanguage, config.getBranch().getLocalizations().get(i)
                        .getDefaultResource().getName());
            }
            if (existingDownloads.containsKey(cacheResLanguage)) {
                if (!existingDownloads.get(cacheResLanguage).equals(config.getBranch().getLocalizations().get(i)
                        .getCustomResource().getName())) {
                    enqueueDownload(config.getBranch().getLocalizations().get(i).getCustomResource().getEntityId(),
                            config.getBranch().getLocalizations().get(i).getLanguage());
                    existingDownloads.remove(cacheResLanguage);
                }
            } else {
                enqueueDownload(config.getBranch().getLocalizations().get(i).getCustomResource().getEntityId(),
                        config.getBranch().getLocalizations().get(i).getLanguage());
            }
            // The custom entry is rewritten on every pass; when unchanged it stores the same name
            // again.
            existingDownloads.put(cacheResLanguage, config.getBranch().getLocalizations().get(i)
                    .getCustomResource().getName());
        }
        // Names are saved as soon as downloads are enqueued; nothing here waits for a download to
        // finish.
        saveVersions(existingDownloads);
    }

    private void enqueueDownload (String url, String idName) {
        // The substring keeps its leading slash: "a/b/voice.zip" for language "en" gives
        // <filesDir>/TTS/en//voice.zip. A value with no "/" throws
        // StringIndexOutOfBoundsException.
        final String filePath = context.getApplicationContext().getFilesDir().getPath() +
                "/TTS/" + idName + "/" + url.substring(url.lastIndexOf("/"));
        q request = new q(url, filePath);
        request.w(o.HIGH);
        request.t(n_2.ALL);
        // The result and error callbacks do nothing here.
        fetchManager.b(request, result -> {
        }, error -> {
        });
    }

    private HashMap<String, String> loadVersions() {
        HashMap<String, String> existingVersions = new HashMap<String, String>();
        // With no saved value the map stays empty, so every resource is downloaded.
        String savedVersions = PreferenceStore.getString2(context, versionKey);
        if (savedVersions != null) {
            // A parse failure, or a non-string value failing the cast, stops reading; keys read
            // before it are kept.
            try {
                JSONObject oneItem = new JSONObject(savedVersions);
                Iterator<String> keys = oneItem.keys();
                while (keys.hasNext()) {
                    String language = keys.next();
                    existingVersions.put(language, (String) oneItem.get(language));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return existingVersions;
    }

    private void saveVersions(HashMap<String, String> existingVersions) {
        // Stored as one JSON object, for example {"en_D":"name","en_C":"name"}.
        String savedVersions = (new JSONObject(existingVersions)).toString();
        PreferenceStore.removeString(context, versionKey);
        PreferenceStore.putString(context, versionKey, savedVersions);
    }
}
