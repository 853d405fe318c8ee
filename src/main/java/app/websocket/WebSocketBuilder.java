package app.websocket;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import k.a0;
import k.b0;
import k.d0;

public class WebSocketBuilder {

    private a0.a      clientBuilder;
    private d0.a requestBuilder;

    /**
     * Each builder gets its own client builder, seeded with a list holding only HTTP_1_1.
     */
    private WebSocketBuilder( d0.a requestBuilder ) {
        this.clientBuilder =
                new a0.a().H( Arrays.asList( b0.HTTP_1_1 ) );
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

        return new WebSocketBuilder( new d0.a().i( url ) );
    }

    /**
     * Every build call reuses the same client builder, so setTimeout changes made earlier carry
     * over.
     */
    public WebSocketClient build() {
        return WebSocketClient.create( clientBuilder, requestBuilder.b() );
    }

    /**
     * Returns this so calls can be chained before build.
     */
    public WebSocketBuilder setTimeout( long duration, TimeUnit unit ) {
        this.clientBuilder.G( duration, unit );
        return this;
    }
}
