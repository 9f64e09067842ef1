package app.core;

/**
 * App flavour configuration read through AppSettings.getConfig().
 */
public abstract class AppFlavor
{
    /**
     * Id reklam
     */
    public abstract String getBannerUnitId();
    /**
     * Id wyświetlania interstitial
     */
    public abstract String getInterstitialUnitId();
    /**
     * Czy wyświetlać reklamy
     */
    public abstract Boolean isAdsEnabled();
    /**
     * Application id for this flavour.
     */
    public abstract String getAppId();
    /**
     * Czy zakupiony produkt
     */
    public abstract Boolean isPurchased(final ProductId id);
}
