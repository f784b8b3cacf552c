/*
 * Runs the launch screen: it checks connectivity, asks the presenter for the remote configs, and
 * then either opens the main screen or shows a blocking dialog. Control goes from onCreate to
 * initData, then presenter.checkInternet, then isInternetAvailable, then presenter.getConfigs, and
 * the presenter answers through gotoMainScreen, showMaintainDialog or goFinish. Startup also
 * builds a BillingManager and counts app opens in shared preferences. handleAdsFree uses that
 * manager's billing client to reset the stored ads-free flag when purchase history lacks the given
 * product.
 */
package com.zalvizo.animemusic.views.splash;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.view.WindowManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.base.BaseActivity;
import com.zalvizo.animemusic.utils.Helper;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.billing.BillingManager;
import com.zalvizo.animemusic.views.main.MainActivity;

import java.util.List;

import timber.log.Timber;

/**
 * Acts as the splash view for SplashPresenter and as the listener BillingManager reports billing
 * events to.
 */
public class SplashActivity extends BaseActivity implements SplashContract.View, BillingManager.BillingUpdatesListener {
    private SplashPresenter presenter;
    private BillingManager billingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is launched into a task that already has other activities below it, it
        // closes at once, so the running app is resumed instead of rerunning the startup checks.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);

        // The view must be set before initData, because checkInternet reports straight back
        // through the view.
        presenter = new SplashPresenter(this);
        presenter.setView(this);
        initView();
        initData();
        // The BillingManager is built first, so if it throws, the open counter is not bumped; any
        // exception here is swallowed and startup goes on. When it succeeds, a stored count of 4
        // becomes 5.
        try {
            billingManager = new BillingManager(this);
            int numberOfAppOpen = SharedPreferenceHelper.getInstance(this).getNumberOfAppOpen();
            SharedPreferenceHelper.getInstance(this).saveNumberOfAppOpen(numberOfAppOpen + 1);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        presenter.checkInternet(this);
    }

    @Override
    public void changeColorStatusBar() {
        // setStatusBarColor needs API 21 and only takes effect with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and translucent status cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    @Override
    public void isInternetAvailable(boolean isConnected) {
        if (isConnected) {
            presenter.getConfigs();
        } else if (!isFinishing()) {
            SweetAlertDialog dialog = new SweetAlertDialog(new ContextThemeWrapper(this, R.style.AlertDialogCustom)
                    , SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.dialog_no_internet_title))
                    .setContentText(getString(R.string.dialog_no_internet_message))
                    .setConfirmText(getString(R.string.dialog_retry_button));

            // Not cancelable, so the only way out is Retry, which reruns the connectivity check
            // and loops until a network is found.
            dialog.setCancelable(false);
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    dialog.dismissWithAnimation();
                    presenter.checkInternet(SplashActivity.this);
                }
            });
            dialog.show();

        }
    }

    @Override
    public void gotoMainScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * A failed config request reuses the no-internet dialog, so Retry starts over from the
     * connectivity check.
     */
    @Override
    public void goFinish() {
        isInternetAvailable(false);
    }

    /**
     * Each null argument falls back to a string resource; the presenter in this package always
     * passes a null title, so the resource title is shown.
     */
    @Override
    public void showMaintainDialog(String title, String message, String urlAction, String buttonText) {
        if (title == null) {
            title = getString(R.string.dialog_maintain_title);
        }

        if (message == null) {
            message = getString(R.string.dialog_maintain_message);
        }

        if (buttonText == null) {
            buttonText = getString(R.string.dialog_exit_button);
        }

        SweetAlertDialog dialog = new SweetAlertDialog(new ContextThemeWrapper(this, R.style.AlertDialogCustom)
                , SweetAlertDialog.ERROR_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .setConfirmText(buttonText);

        dialog.setCancelable(false);
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // A null or empty urlAction closes the splash; otherwise Helper.goToApp is called
                // and the dialog stays open, since it is never dismissed.
                if (urlAction == null || urlAction.equals("")) {
                    finish();
                } else {
                    Helper.goToApp(SplashActivity.this, urlAction, true);
                }

            }
        });
        dialog.show();
    }

    /**
     * Purchase updates are only logged here; no state changes.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        Timber.d("Purchase updated: %s", responseCode);

    }

    @Override
    public void handleAdsFree(SkuDetails adsFree) {
        // Response code 0 is the billing success code. If the list holds a purchase with the same
        // SKU, nothing is written. If it holds none, the flag is saved as 0. A failed query or a
        // null list leaves the stored flag unchanged.
        billingManager.getBillingClient().queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList) {
                if (responseCode == 0) {
                    boolean isHadAdsFree = false;
                    if (purchasesList != null) {
                        for (Purchase p : purchasesList) {
                            if (p.getSku().equals(adsFree.getSku())) {
                                isHadAdsFree = true;
                                break;
                            }
                        }
                        if (!isHadAdsFree) {
                            SharedPreferenceHelper.getInstance(SplashActivity.this).saveIsPurchasedAdsFree(0);
                        }
                    }
                }
            }
        });
    }
}
