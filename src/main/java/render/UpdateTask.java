/*
 * Base of the update jobs: a fixed name plus the source URL that download records first.
 */
package render;

import java.io.IOException;

abstract class UpdateTask {
    final String name;
    volatile String sourceUrl;
    UpdateTask(String name) {
        this.name = name;
    }
    public abstract void fetch() throws IOException;
    public abstract boolean needsUpdate();
}
