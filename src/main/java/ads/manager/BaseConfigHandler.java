/*
 * Common superclass of the banner, excitation and screen config handlers.
 */
package ads.manager;

public class BaseConfigHandler
{
    public BaseConfigHandler()
    {
    }
}
