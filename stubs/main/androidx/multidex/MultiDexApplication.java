/* Stand-in for androidx.multidex's MultiDexApplication (not available here):
 * a plain Application, since the JVM needs no multidex install. */
package androidx.multidex;

public class MultiDexApplication extends android.app.Application {
}
