/*
 * Holds a fixed public array of two integer resource identifiers.
 */
package app.res;

public final class ResourceIds {

    public static final int[] resourceIds = {
            2130903569,
            2130903583,
    };

}
