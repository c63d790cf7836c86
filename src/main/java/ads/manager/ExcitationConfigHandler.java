/*
 * Receives the excitation Detail of each stored or fetched config from AdManager.
 */
package ads.manager;

import app.data.Profile;

public class ExcitationConfigHandler extends BaseConfigHandler
{
    static void apply(Profile.Detail configInfo)
    {
    }
}
