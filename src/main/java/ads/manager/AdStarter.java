package ads.manager;

/**
 * Returns the single KsAdsCore instance; start() is its only abstract operation.
 */
public abstract class AdStarter
{
    public static AdStarter getInstance()
    {
        return KsAdsCore.getInstance2();
    }

    public abstract void start();
}
