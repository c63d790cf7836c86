package app.plugin;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * One registered plugin: the name it is looked up under and the class that implements it.
 */
public class PluginEntry {

    private String name;
    private String className;

    public void setName(String name) {
        this.name = name;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Creates the plugin: its public static getInstance() where the class has one, else its
     * no-arg constructor. Returns null when the class can't be loaded or built.
     */
    public Object load() {
        try {
            Class<?> clazz = Class.forName(className);
            try {
                Method getInstance = clazz.getMethod("getInstance");
                if (Modifier.isStatic(getInstance.getModifiers())) {
                    return getInstance.invoke(null);
                }
            } catch (NoSuchMethodException e) {
                // no singleton accessor, use the constructor
            }
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Throwable e) {
            Log.e("PluginEntry", "load plugin [" + name + "] " + className + " failed", e);
            return null;
        }
    }

    @Override
    public String toString() {
        return "PluginEntry{name='" + name + "', className='" + className + "'}";
    }
}
