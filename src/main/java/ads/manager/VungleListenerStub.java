package ads.manager;

import app.plugin.api.VungleListener;

/**
 * Empty VungleListener implementation with no members of its own.
 */
class VungleListenerStub implements VungleListener
{
    VungleListenerStub()
    {
    }
}
