/*
 * Holds one Retrofit instance shared by every subclass. The static initializer prepares a builder
 * with an OkHttpClient, the base URL from AppConfig and a Gson converter. createService builds the
 * Retrofit on its first call and creates service proxies from it. resetRetrofit rebuilds both the
 * builder and the Retrofit from the current config.
 */
package app.network;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.config.AppConfig;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class ApiBase {

    /**
     * OkHttp builder with default settings; its client is installed into the Retrofit builder each
     * time createService or resetRetrofit builds a Retrofit.
     */
    protected static OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
    /**
     * Set by the static initializer before any static method can run, so createService can use it
     * without a null check; resetRetrofit replaces it.
     */
    protected static Retrofit.Builder retrofitBuilder;

    /** The Retrofit. */
    protected static Retrofit retrofit;

    static {

        Retrofit.Builder b = new Retrofit.Builder();

        b.client(createClientBuilder().build());
        // activeApiUrl wins when it is non-null, otherwise apiUrl is used; the value is read only
        // when a builder is made, so later changes need resetRetrofit.
        b.baseUrl(AppConfig.activeApiUrl != null ? AppConfig.activeApiUrl : AppConfig.apiUrl);
        b.addConverterFactory(GsonConverterFactory.create(AppConfig.getGson()));


        retrofitBuilder = b;

    }

    /**
     * Rebuilds the builder so a changed AppConfig URL or Gson setup takes effect, then builds
     * retrofit at once so createService returns proxies from the new instance.
     */
    public static void resetRetrofit() {

        Retrofit.Builder b = new Retrofit.Builder();

        b.client(createClientBuilder().build());
        b.baseUrl(AppConfig.activeApiUrl != null ? AppConfig.activeApiUrl : AppConfig.apiUrl);
        b.addConverterFactory(GsonConverterFactory.create(AppConfig.getGson()));

        retrofitBuilder = b;

        retrofitBuilder.client(httpClientBuilder.build());
        retrofit = retrofitBuilder.build();

    }

    /**
     * Create an implementation of the API endpoints defined by the {@code service} interface.
     */
    public static <S> S createService(Class<S> serviceClass) {

        // Lazy build on the first call; afterwards every service shares this Retrofit and its
        // client until resetRetrofit replaces it.
        if (retrofit == null) {
            retrofitBuilder.client(httpClientBuilder.build());
            retrofit = retrofitBuilder.build();
        }

        return retrofit.create(serviceClass);
    }

    /**
     * Returns a builder whose TLS checks servers against the platform's default trust store; any
     * setup failure is rethrown unchecked, which inside the static initializer stops the class
     * from loading.
     */
    public static OkHttpClient.Builder createClientBuilder(){
        try {
            // the platform's default trust managers verify the server's certificate chain
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] certs = trustManagerFactory.getTrustManagers();

            final SSLSocketFactory factory = createSslSocketFactory(certs[0], new SecureRandom());

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // OkHttp gets the same trust manager the socket factory was built with; if the first
            // entry is not an X509TrustManager the cast throws and is rethrown below.
            builder.sslSocketFactory(factory,(X509TrustManager) certs[0]);

            return builder;


        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Builds a fresh SSLContext holding only the given trust manager and no key managers, so the
     * client presents no certificate of its own.
     */
    private static SSLSocketFactory createSslSocketFactory(TrustManager x509TrustManager, SecureRandom secureRandom) throws Exception {
        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, new TrustManager[]{x509TrustManager}, secureRandom);
        return sslContext.getSocketFactory();
    }


}
