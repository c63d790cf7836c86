package app.plugin;

import app.eg.util.SdkUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * invoke method by reflection when there are dependency libs in case of using the class that is not exists in compiling.
 */
public abstract class PluginReflectApi {

    /**
     * plugin must not be null, because getClass runs outside the try. Public methods, inherited
     * ones included, are tried first, then any method declared on the class itself. Returns null
     * when no method is found, when the call throws, or when the method returns void.
     */
    protected Object invokeMethod(Object plugin, String methodName) {

        Class pluginClass = plugin.getClass();
        Method m;
        try {
            m = pluginClass.getMethod(methodName);
            m.setAccessible(true);
            return m.invoke(plugin);
        } catch (InvocationTargetException e) {
            // The method was found and ran; its failure is not retried through the declared lookup.
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            try {
                m = pluginClass.getDeclaredMethod(methodName);
                m.setAccessible(true);
                return m.invoke(plugin);
            } catch (Exception e1) {
                e1.printStackTrace();
                SdkUtil.log("PluginReflectApi", plugin.getClass().getSimpleName() + ",没有实现该方法： " + methodName);
            }
            return null;
        }

    }

    /**
     * parameterTypes must match the declared parameter types exactly, for example int.class rather than
     * Integer.class. args supplies the values in the same order.
     */
    protected Object invokeMethodWithArgs(Object plugin, String methodName, Class[] parameterTypes, Object[] args) {
        Class pluginClass = plugin.getClass();
        Method m;
        try {
            m = pluginClass.getMethod(methodName, parameterTypes);
            m.setAccessible(true);
            return m.invoke(plugin, args);
        } catch (InvocationTargetException e) {
            // The method was found and ran; its failure is not retried through the declared lookup.
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            try {
                m = pluginClass.getDeclaredMethod(methodName, parameterTypes);
                m.setAccessible(true);
                return m.invoke(plugin, args);
            } catch (Exception e1) {
                e1.printStackTrace();
                SdkUtil.log("PluginReflectApi", plugin.getClass().getSimpleName()+",没有实现该方法： " + methodName);
            }
            return null;
        }
    }

}
