package co.lorlevan.skiplino.branch.tv.app;

import android.content.Context;

import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;

import app.network.HttpClientFactory;

import app.image.e_2;
import app.image.j_2;
import f.a.a.p.p.g_2;
import f.a.a.r.a;

import java.io.InputStream;

public class MyAppGlideModule extends a
{
    @Override
    public void a(Context context, e_2 glide, j_2 registry)
    {
        // Image streams are fetched through the OkHttp client from HttpClientFactory rather than a
        // default client.
        registry.r(g_2.class, InputStream.class,
                new OkHttpUrlLoader.Factory(HttpClientFactory.createClient()));
    }

}
