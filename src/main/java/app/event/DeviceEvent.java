/*
 * Bus event carrying a Device, read back by subscribers through getDevice.
 */
package app.event;

import app.bus.Event;
import app.display.model.Device;

public final class DeviceEvent implements Event {
    private Device device;

    public DeviceEvent(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }
}
