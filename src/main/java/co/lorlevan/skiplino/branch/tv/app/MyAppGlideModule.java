/*
 * Glide module that replaces the loader from GlideUrl to InputStream with an OkHttp-based one
 * built on HttpClientFactory.createClient, so Glide fetches URL images through that client.
 */
package co.lorlevan.skiplino.branch.tv.app;

import android.content.Context;

import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;

import app.network.HttpClientFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

public class MyAppGlideModule extends AppGlideModule
{
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry)
    {
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(HttpClientFactory.createClient()));
    }

}
