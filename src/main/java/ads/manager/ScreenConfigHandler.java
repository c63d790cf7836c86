/*
 * Receives the screen Config of each stored or fetched config from AdManager.
 */
package ads.manager;

import app.data.Profile;

public class ScreenConfigHandler extends BaseConfigHandler
{
    static void apply(Profile.Config configInfo)
    {
    }
}
