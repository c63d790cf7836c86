/*
 * Package-private AdListener implementation with no members of its own.
 */
package ads.manager;

import app.plugin.api.AdListener;

class RewardListenerStub implements AdListener
{
    RewardListenerStub()
    {
    }
}
