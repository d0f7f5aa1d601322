package render;

import java.io.IOException;

abstract class UpdateTask {
    final String name;
    volatile String sourceUrl;
    private UpdateTask(String name) {
        this.name = name;
    }
    UpdateTask(String name, byte ignored) {
        this(name);
    }
    public abstract void fetch() throws IOException;
    public abstract boolean needsUpdate();
}
