/*
 * Loads plugin API classes from plugins_api.jar in the cache directory through one class loader,
 * created on first use and shared by later loads, with this class's loader as parent. Each load
 * resolves the API class named by a PluginType, and invokeSetup calls that class's setup method
 * with no target object, so setup must be public and static and match paramTypes exactly.
 */
package render;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public final class PluginLoader {
    private static URLClassLoader pluginLoader = null;
    private final Class apiClass;

    private PluginLoader(Class clazz) {
        this.apiClass = clazz;
    }

    /**
     * A missing jar throws before any loader is stored, so a later call checks again.
     */
    public static PluginLoader load(PluginType type) throws FileNotFoundException, ClassNotFoundException, MalformedURLException {
        if (pluginLoader == null) {
            File file = new File(MusicPlayer.getCacheDir(), "plugins_api.jar");
            if (!file.exists()) {
                throw new FileNotFoundException("Unable to load " + file);
            }

            pluginLoader = new URLClassLoader(new URL[]{file.toURI().toURL()}, PluginLoader.class.getClassLoader());
        }

        Class apiClass = pluginLoader.loadClass(type.apiClassName);
        return new PluginLoader(apiClass);
    }

    public final Object invokeSetup(Class[] paramTypes, Object[] args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return this.apiClass.getMethod("setup", paramTypes).invoke(null, args);
    }
}
