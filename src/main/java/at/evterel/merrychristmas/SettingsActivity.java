/*
 * Shows the settings list: a sound header, one row per sound asset, then support, more-apps and
 * rate rows that start external intents. Ads and a purchase popup are set up only when no purchase
 * is recorded. A receiver registered between onResume and onPause shows the popup whenever a
 * "START_IAP_FLOW" broadcast arrives. A successful purchase result hides the popup and banner and
 * stores the "has_iap" flag.
 */
package at.evterel.merrychristmas;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.evterel.merrychristmas.adapter.SettingsAdapter;
import at.evterel.merrychristmas.adapter.SettingsItem;
import at.evterel.merrychristmas.utils.AppUtils;
import at.evterel.merrychristmas.utils.DividerDecoration;
import at.evterel.merrychristmas.utils.IapPopup;
import at.evterel.merrychristmas.utils.Prefs;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private LinearLayoutManager layoutManager;
    private SettingsAdapter adapter;
    private ImageButton backButton;
    private TextView headerText;
    private AdView adView;
    private IapPopup iapPopup;
    private RelativeLayout mainLayout;

    /**
     * Builds the list and, when no purchase is recorded, the popup and banner. For a buyer
     * iapPopup stays null until the receiver creates one.
     */
    private void bindViews() {

        // Bind views
        recyclerView = findViewById(R.id.rv_settings);
        toolbar = findViewById(R.id.toolbar);
        backButton = toolbar.findViewById(R.id.btn_back);
        headerText = findViewById(R.id.txt_header);
        adView = findViewById(R.id.ad_view);
        mainLayout = findViewById(R.id.layout_main);

        // Typeface
        Typeface typeface = AppUtils.getTypeface(this);

        headerText.setTypeface(typeface);

        // Linear Layout Manager
        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        // Recycler View Adapter
        adapter = new SettingsAdapter(this, buildItems());

        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new DividerDecoration(this));

        if (Prefs.isIapPurchased(this)) {
            findViewById(R.id.layout_ad).setVisibility(View.GONE);
        }

        else {

            // Build IAP Popup
            iapPopup = new IapPopup(this, mainLayout);

            // Request Ad
            Prefs.loadBanner(adView);

        }
    }

    /**
     * Rows built with first argument 1 get a subtitle and icon here, and sound rows use 0. The
     * final order is header, sounds, support, more apps, rate.
     */
    private ArrayList<SettingsItem> buildItems() {

        ArrayList<SettingsItem> items = new ArrayList<>();

        SettingsItem header = new SettingsItem(1, getString(R.string.string_change_sound));
        header.setSubtitle(getString(R.string.string_favourite_sound));
        header.setIconRes(R.mipmap.ic_sound);

        items.add(header);

        // Build sounds
        for (int i = 0; i < AppUtils.getSoundFileNames().length; i++) {

            SettingsItem item = new SettingsItem(0, AppUtils.getSoundName(this, i));

            // Every sound row except index 0 is marked locked.
            if (i != 0) {
                item.setLocked(true);
            }

            // Sound numbers are 1-based: index 0 gets soundNr 1, and index 2 gets 3.
            item.setSoundNr(i + 1);

            items.add(item);
        }

        // Support
        SettingsItem support = new SettingsItem(1, getString(R.string.string_help_header));
        support.setSubtitle(getString(R.string.string_help_info));
        support.setIconRes(R.mipmap.ic_support);
        support.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("mailto:support@mail.example")); // only email apps should handle this

                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Support");

                // Without an app for mailto links the failure is only logged, and nothing is shown
                // to the user.
                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        // More Apps
        SettingsItem moreApps = new SettingsItem(1, getString(R.string.string_more_apps_header));
        moreApps.setSubtitle(getString(R.string.string_more_apps_info));
        moreApps.setIconRes(R.mipmap.ic_more_apps);
        moreApps.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri= Uri.parse("market://search?q=pub:Sample Studio");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen off the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it as a separate task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    SettingsActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        // Rate
        SettingsItem rate = new SettingsItem(1, getString(R.string.string_rate));
        rate.setSubtitle(getString(R.string.string_rate_info));
        rate.setIconRes(R.mipmap.ic_rate);
        rate.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Uri uri = Uri.parse("market://details?id=" + getPackageName());
                final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);

                rateAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(rateAppIntent);
                }

                catch (ActivityNotFoundException e) {
                    // When no app handles market: links, the same package listing opens through
                    // its web address instead.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }

            }
        });

        items.add(support);
        items.add(moreApps);
        items.add(rate);

        return items;
    }

    /**
     * A successful result for request 2059 hides the popup and banner and records the purchase.
     */
    @Override
    protected void onActivityResult(int rq, int rs, Intent data) {
        if (rq == 2059) {
            data.getIntExtra("RESPONSE_CODE", 0);
            if (rs == RESULT_OK) {

                if (iapPopup != null) {
                    iapPopup.hide();
                }

                adView.setVisibility(View.GONE);
                Prefs.saveBoolean(this, "has_iap", true);
            }
        }
    }

    /**
     * Back closes an open purchase popup before it leaves the screen.
     */
    @Override
    public void onBackPressed(){

        if (iapPopup != null && iapPopup.isShown()) {
            iapPopup.hide();
        }

        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        bindViews();

        // Back Button
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (adView != null) {
            adView.destroy();
        }

        if (iapPopup != null) {
            iapPopup.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (adView != null) {
            adView.pause();
        }

        // Pairs with the registration in onResume, so the receiver only runs while the screen is
        // in front.
        unregisterReceiver(iapReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Prefs.isIapPurchased(this)) {
            findViewById(R.id.layout_ad).setVisibility(View.GONE);
            // Once purchased, the ad area is removed and the list's padding is cleared as well.
            recyclerView.setPadding(0, 0, 0, 0);
        }

        if (adView != null) {
            adView.resume();
        }

        // The receiver field is set when the activity is constructed, so this registers on every
        // resume.
        if (iapReceiver != null) {
            registerReceiver(iapReceiver, new IntentFilter("at.evterel.merrychristmas.START_IAP_FLOW"));
        }
    }

    /**
     * Shows the purchase popup on request, building it first when bindViews skipped it because a
     * purchase was already recorded.
     */
    private BroadcastReceiver iapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (iapPopup != null) {
                iapPopup.show();
            }

            else {
                iapPopup = new IapPopup(SettingsActivity.this, mainLayout);
                iapPopup.show();
            }
        }
    };
}
