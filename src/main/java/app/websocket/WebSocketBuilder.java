/*
 * Checks a web socket URL, collects OkHttp client and request settings, then hands both to
 * WebSocketClient.create. Construction goes only through fromUrl, so every builder starts with a
 * validated URL.
 */
package app.websocket;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;

public class WebSocketBuilder {

    private OkHttpClient.Builder      clientBuilder;
    private Request.Builder requestBuilder;

    private WebSocketBuilder( Request.Builder requestBuilder ) {
        // Restricts the client to HTTP/1.1, the protocol the web socket upgrade handshake runs
        // over.
        this.clientBuilder =
                new OkHttpClient.Builder().protocols( Arrays.asList( Protocol.HTTP_1_1 ) );
        this.requestBuilder = requestBuilder;
    }

    public static WebSocketBuilder fromUrl( String url ) {
        if ( !(
                url.regionMatches(
                        true,
                        0,
                        "ws:",
                        0,
                        3
                ) || url.regionMatches( true, 0, "wss:", 0, 4 )
        ) ) {
            throw new IllegalArgumentException(
                    "web socket url must start with ws or wss, passed url is " + url );
        }

        return new WebSocketBuilder( new Request.Builder().url( url ) );
    }

    public WebSocketClient build() {
        // The request is built at this point, so settings made earlier on the builder are
        // included.
        return WebSocketClient.create( clientBuilder, requestBuilder.build() );
    }

    public WebSocketBuilder setTimeout( long duration, TimeUnit unit ) {
        // Sets only the connect timeout; read and write timeouts keep the OkHttp defaults.
        this.clientBuilder.connectTimeout( duration, unit );
        return this;
    }
}
