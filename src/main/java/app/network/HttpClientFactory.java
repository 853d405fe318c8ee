/*
 * Builds a standalone OkHttpClient whose TLS checks server certificates against the platform's
 * default trust store; it shares no state with ApiBase, and any setup failure surfaces as a
 * RuntimeException.
 */
package app.network;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class HttpClientFactory {

    public static OkHttpClient createClient() {

        try {
            // the platform's default trust managers verify the server's certificate chain
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore loads the system's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] certs = trustManagerFactory.getTrustManagers();

            final SSLContext sslContext = SSLContext.getInstance("SSL");
            // The context gets every default trust manager, while OkHttp below receives only the
            // first one, cast to X509TrustManager.
            sslContext.init(null, certs, new SecureRandom());

            final SSLSocketFactory socketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(socketFactory,(X509TrustManager) certs[0]);

            return builder.build();


        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

    }


}
