/*
 * Connection states that StateEvent carries to SocketListener.onStateChange.
 */
package app.websocket;

public enum ReadyState {
  CLOSED,
  CLOSING,
  CONNECT_ERROR,
  RECONNECT_ATTEMPT,
  RECONNECTING,
  OPENING,
  OPEN
}
