/*
 * Marker type for the payload a DisplayConfig carries; Serializable, no members.
 */
package app.display.model;

import java.io.Serializable;

public interface Configuration extends Serializable {

}
