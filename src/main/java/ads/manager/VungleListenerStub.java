package ads.manager;

import app.plugin.sdk.api.AdInitListener;

/**
 * Empty AdInitListener implementation with no members of its own.
 */
class VungleListenerStub implements AdInitListener
{
    VungleListenerStub()
    {
    }
}
