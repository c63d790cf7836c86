/*
 * Receives the banner Header of each stored or fetched config from AdManager.
 */
package ads.manager;

import app.data.Profile;

public class BannerConfigHandler extends BaseConfigHandler
{
    static void apply(Profile.Header configInfo)
    {
    }
}
