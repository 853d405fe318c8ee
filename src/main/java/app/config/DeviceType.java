package app.config;

import f.c.b.x.c_2;

public enum DeviceType {

    /**
     * Annotation value and constructor string match, so toString yields the same text.
     */
    @c_2("tablet")
    TABLET("tablet"),

    @c_2("tv")
    TV("tv");

    private final String name;

    DeviceType(String s) {
        name = s;
    }

    @Override
    public String toString() {
        return name;
    }
}
