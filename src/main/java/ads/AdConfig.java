/*
 * Supplies fixed flavor values to AppSettings: one unit id string for both banner and interstitial
 * ads, a constant app id, ads always enabled, and no product ever reported as purchased.
 */
package ads;

import app.core.AppFlavor;
import app.core.ProductId;

public class AdConfig extends AppFlavor
{

    @Override
    public String getBannerUnitId()
    {
        return "YOUR_AD_UNIT_ID";
    }

    @Override
    public Boolean isAdsEnabled()
    {
        return true;
    }

    @Override
    public Boolean isPurchased(ProductId productId)
    {
        return false;
    }

    @Override
    public String getAppId()
    {
        return "Geometry Solver";
    }

    @Override
    public String getInterstitialUnitId()
    {
        return "YOUR_AD_UNIT_ID";
    }

}
