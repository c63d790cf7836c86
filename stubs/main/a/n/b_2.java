/* Stand-in for the shrunk multidex application base class (obfuscated as a.n.b_2; not available here):
 * a plain Application, since the JVM needs no multidex install. */
package a.n;

public class b_2 extends android.app.Application {
}
