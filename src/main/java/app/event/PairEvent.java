/*
 * Bus event for a pairing response; instances hold no fields, so subscribers react to its type.
 */
package app.event;

import app.bus.Event;
import app.display.model.Configuration;
import app.display.model.DisplayConfig;
import app.model.settings.ApiResponse;

/**
 * Internal app event.
 */

public final class PairEvent implements Event<ApiResponse<DisplayConfig<Configuration>>> {

    public PairEvent(ApiResponse<DisplayConfig<Configuration>> response) {
    }
}
