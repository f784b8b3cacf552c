/*
 * Wraps the Play Billing client around a single in-app product. The constructor requires the given
 * context to implement BillingUpdatesListener. It then builds the client with this object as its
 * purchase listener and starts a connection. When setup reports OK, it queries details for the
 * "ads_free" SKU and passes a match to handleAdsFree. Purchase results are forwarded unchanged to
 * the same listener, and launchBillingFlow and getPurchasesItems both use the client built in the
 * constructor.
 */
package com.zalvizo.animemusic.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    /**
     * SKU id used both to build the details query and to pick the matching entry out of the
     * response.
     */
    public static final String ADS_FREE_SKU_NAME = "ads_free";

    private BillingClient billingClient;

    /**
     * Set only by the details response handler, so it stays null until a response containing the
     * SKU arrives.
     */
    private SkuDetails adsFree;

    private BillingUpdatesListener billingUpdatesListener;

    private Context context;

    public BillingManager(Context context){
        this.context = context;
        // The context is also the callback target. Any context that does not implement the
        // interface throws here, before a billing client is created.
        if (context instanceof BillingUpdatesListener) {
            this.billingUpdatesListener = (BillingUpdatesListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        setUpBillingClient();
    }

    private void setUpBillingClient() {
        // Registering this object as the listener is what routes purchase results into
        // onPurchasesUpdated below.
        billingClient = BillingClient.newBuilder(context).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                // On any other code nothing is queried, so adsFree stays null and handleAdsFree is
                // never called.
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add(ADS_FREE_SKU_NAME);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    querySkuDetailAsync(params);
                }
            }
            @Override
            public void onBillingServiceDisconnected() { }
        });
    }

    private void querySkuDetailAsync(SkuDetailsParams.Builder params) {
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                // A non-OK code or a null list leaves adsFree as it was; only entries whose SKU
                // equals ADS_FREE_SKU_NAME are stored and reported.
                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        if (skuDetails.getSku().equals(ADS_FREE_SKU_NAME)) {
                            adsFree = skuDetails;
                            billingUpdatesListener.handleAdsFree(adsFree);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the client's immediate response code; the purchase outcome arrives later through
     * onPurchasesUpdated.
     */
    public int launchBillingFlow (Activity activity, BillingFlowParams params) {
        return billingClient.launchBillingFlow(activity, params);
    }

    public BillingFlowParams buildBillingFlowParams(String productId, String productType) {
        return BillingFlowParams.newBuilder().setSku(productId).setType(productType).build();
    }

    /**
     * Asks the client for purchases of type INAPP only.
     */
    public Purchase.PurchasesResult getPurchasesItems() {
        return billingClient.queryPurchases(BillingClient.SkuType.INAPP);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        billingUpdatesListener.onPurchasesUpdated(responseCode, purchases);
    }

    public BillingClient getBillingClient(){
        return billingClient;
    }

    /**
     * Callback contract that the constructor checks on its context: one method for purchase
     * results, one for the loaded product details.
     */
    public interface BillingUpdatesListener {
        void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases);
        void handleAdsFree(SkuDetails skuDetails);
    }
}
