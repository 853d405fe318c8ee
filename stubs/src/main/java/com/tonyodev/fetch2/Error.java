/*
 * Stand-in for the Fetch2 download manager, which no registry here serves: only the members
 * app.tts.ModelDownloader calls. The download itself is handed to OkHttp.
 */
package com.tonyodev.fetch2;

public enum Error {
    NONE, REQUEST_NOT_SUCCESSFUL, CONNECTION_TIMED_OUT, FILE_NOT_CREATED
}
