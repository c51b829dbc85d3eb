/*
 * Holds a name and the raw resource id that load() finds, which stays -1 until a lookup succeeds;
 * SoundPlayer reads resourceId directly.
 */
package jp.ralrerel.tank;

import java.io.FileNotFoundException;

/**
 * A sound by its file name; load() finds its raw resource.
 */
class SoundResource {
    private final String name;
    int resourceId = -1;

    SoundResource(String name) {
        this.name = name;
    }

    public void load() throws FileNotFoundException {
        resourceId = ResourceIdLookup.getResourceId(name);
        if (resourceId == -1) {
            throw new FileNotFoundException(name);
        }
    }
}
