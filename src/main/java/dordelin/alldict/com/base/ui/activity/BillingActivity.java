/*
 * Shows a single buy button built in code. A tap asks PlayStore.purchase for the "ad_free"
 * product, stores the ad-free flag only when it reports a payment, and shows a toast with the
 * outcome either way.
 */
package dordelin.alldict.com.base.ui.activity;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppHelper;
import app.util.AppSettings;
import billing.PlayStore;
import dordelin.alldict.com.base.R;

/**
 * Offers the ad-free version; only a paid answer from the store makes the app ad-free.
 */
public class BillingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button buy = new Button(this);
        buy.setText(R.string.buy_ad_free);
        buy.setOnClickListener(v -> {
            boolean paid = PlayStore.purchase("ad_free");
            // A false result leaves the stored flag as it was, so an earlier purchase is not
            // undone.
            if (paid) {
                AppSettings.getInstance(this).setAdFree(true);
            }
            AppHelper.getInstance(this).showToast(getString(paid ? R.string.paid : R.string.not_paid));
        });
        setContentView(buy);
    }
}
