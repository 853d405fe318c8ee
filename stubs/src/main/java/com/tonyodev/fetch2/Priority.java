/*
 * Stand-in for the Fetch2 download manager, which no registry here serves: only the members
 * app.tts.ModelDownloader calls. The download itself is handed to OkHttp.
 */
package com.tonyodev.fetch2;

public enum Priority {
    LOW, NORMAL, HIGH
}
