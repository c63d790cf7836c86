package ads.manager;

/**
 * Returns the single KsAdsCore instance; destroy() is its only abstract operation.
 */
public abstract class AdsApi
{
    public static AdsApi getInstance()
    {
        return KsAdsCore.getCore();
    }

    public abstract void destroy();
}
