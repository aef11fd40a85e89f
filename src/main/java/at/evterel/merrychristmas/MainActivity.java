/*
 * Runs the main screen, which has three panels switched by bottom buttons, a bell sound player and
 * an accelerometer listener that rings the bell on a shake while the shake panel is shown. Banner
 * ads are hidden once the "adfree" in-app item is owned. The purchase state is saved through Prefs
 * by the billing connection and onActivityResult, and it is read again on each resume to hide the
 * ad area and shift the bell. onCreate binds the views before anything else, because the init and
 * listener methods all use those fields.
 */
package at.evterel.merrychristmas;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.evterel.merrychristmas.ui.MainTextPanel;
import at.evterel.merrychristmas.ui.RingPanel;
import at.evterel.merrychristmas.ui.SoundPlayer;
import at.evterel.merrychristmas.ui.TimerPanel;
import at.evterel.merrychristmas.utils.AppUtils;
import at.evterel.merrychristmas.utils.IapPopup;
import at.evterel.merrychristmas.utils.Prefs;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.supersonic.c.e.p;
import com.supersonic.c.e.q;
import com.supersonicads.sdk.c_2;

import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements SensorEventListener {

    private FirebaseAnalytics analytics;

    private IapPopup iapPopup;

    private AdView adView;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means none yet.
     */
    public long lastBackPressTime = 0;

	private ImageButton shakeButton = null;
    private ImageButton actionButton = null;
    private ImageButton timerButton = null;
    private ImageButton settingsButton = null;
    private ImageView bellImage = null;

    private SensorManager sensorManager = null;

    /**
     * Stays null when the selected sound asset could not be opened in initBell.
     */
    private SoundPlayer bellPlayer = null;

    private RingPanel ringPanel = null;

    private MainTextPanel shakePanel = null;

    private LinearLayout merryChristmasLayout;

    private TextView ringBellText;

	private TimerPanel timerPanel = null;

    private IInAppBillingService billingService;

    private RelativeLayout mainLayout;

    private p supersonic;

	/**
	 * Shows the panel for pos (0 ring, 1 shake, 2 timer) and hides the other two. Asking for the
	 * already visible panel changes nothing, and any other pos only hides the greeting layout.
	 */
	private void switchMode(int pos) {

        // Safety check
		if (shakePanel == null || ringPanel == null || timerPanel == null) {
			// Refetches the panel references if onDestroy or an early call left any of them null.
			initPanels();
		}

        if (merryChristmasLayout.getVisibility() == View.VISIBLE) {
            merryChristmasLayout.setVisibility(View.INVISIBLE);
        }

		// Button images must change before the panels do, because updateButtonImages checks the
		// same isVisible states to skip the panel that is already shown.
		updateButtonImages(pos);

		switch (pos) {
			case 0 : {
				if (!ringPanel.isVisible()) {
					if (timerPanel.isVisible()) {
						timerPanel.hide();
					}
					if (shakePanel.isVisible()) {
						shakePanel.hide();
					}
					ringPanel.show();
				}
				break;
			}

			case 1 : {
				if (!shakePanel.isVisible()) {
					if (timerPanel.isVisible()) {
						timerPanel.hide();
					}
					if (ringPanel.isVisible()) {
						ringPanel.hide();
					}
					shakePanel.show();
				}
				break;
			}

			case 2 : {
				if (!timerPanel.isVisible()) {
					if (ringPanel.isVisible()) {
						ringPanel.hide();
					}
					if (shakePanel.isVisible()) {
						shakePanel.hide();
					}
					timerPanel.show();
				}
				break;
			}

			default : {
				break;
			}
		}
	}

	/**
	 * Marks the button for pos as active and the other two as inactive, but only while that panel
	 * is not yet visible.
	 */
	private void updateButtonImages(int pos) {
		switch (pos) {
			case 0 : {
				if (!ringPanel.isVisible()) {
					actionButton.setImageResource(R.mipmap.ic_action_active);
					timerButton.setImageResource(R.mipmap.ic_timer_inactive);
					shakeButton.setImageResource(R.mipmap.ic_shake_inactive);
				}
				break;
			}

			case 1 : {
				if (!shakePanel.isVisible()) {
					actionButton.setImageResource(R.mipmap.ic_action_inactive);
					timerButton.setImageResource(R.mipmap.ic_timer_inactive);
					shakeButton.setImageResource(R.mipmap.ic_shake_active);
				}
				break;
			}

			case 2 : {
				if (!timerPanel.isVisible()) {
					actionButton.setImageResource(R.mipmap.ic_action_inactive);
					timerButton.setImageResource(R.mipmap.ic_timer_active);
					shakeButton.setImageResource(R.mipmap.ic_shake_inactive);
				}
				break;
			}

			default : {
				break;
			}
		}
	}

	private void bindViews() {

		shakeButton = findViewById(R.id.btn_shake);
		actionButton = findViewById(R.id.btn_button);
		timerButton = findViewById(R.id.btn_timer);
        settingsButton = findViewById(R.id.btn_settings);
        bellImage = findViewById(R.id.img_bell);
        adView = findViewById(R.id.ad_view);
        mainLayout = findViewById(R.id.activity_main);
        ringBellText = findViewById(R.id.txt_ring_bell);
        merryChristmasLayout = findViewById(R.id.layout_merry_christmas);

        ringBellText.setTypeface(AppUtils.getTypeface(this));

	}

	/**
	 * Opening and closing the asset only tests that it can be read. On IOException bellPlayer
	 * stays null, and the panels are still set up.
	 */
	private void initBell() {

        try {
            // The bell is only set up when the selected sound asset can be opened
            getAssets().openFd(AppUtils.getSoundFileName(Prefs.readInt(this, "sound_nr"))).close();
            bellPlayer = SoundPlayer.getInstance(this);
            // Setup the animation for the bell
            bellPlayer.setAnimatedView(bellImage);
        } catch (IOException e) {
            e.printStackTrace();
        }

		initPanels();
	}

	/**
	 * Fetches all three panels through their getInstance factories. switchMode calls this again if
	 * any reference is null.
	 */
	private void initPanels() {

		shakePanel = MainTextPanel.getInstance(this);

		ringPanel = RingPanel.getInstance(this);

		timerPanel = TimerPanel.getInstance(this);

	}

    private void initServices() {
        analytics = FirebaseAnalytics.getInstance(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        supersonic = q.a();
        c_2.a().a(this);
    }

    /**
     * Binds to the billing service in every case so the connection can refresh the purchase flag.
     * The ad SDK, banner and purchase popup are set up only when no purchase is recorded, so
     * iapPopup stays null for buyers.
     */
    private void initAds() {

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");

        bindService(serviceIntent, billingConnection, BIND_AUTO_CREATE);

        if (Prefs.isIapPurchased(this)) {

           findViewById(R.id.layout_ad).setVisibility(View.GONE);

        }

        else {

            MobileAds.initialize(this, getString(R.string.app_unit_id));

            Prefs.loadBanner(adView);

            iapPopup = new IapPopup(this, mainLayout);

        }
    }

    private void initSensors() {

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

    }

	private void setListeners() {

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMode(0);
            }
        });

        // Timer mode is open only to buyers; everyone else gets the purchase popup built in
        // initAds.
        timerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (Prefs.isIapPurchased(MainActivity.this)) {
                    switchMode(2);
                }

				else {

                    iapPopup.show();

                }
			}
		});

        shakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMode(1);
            }
        });
	}

	/**
	 * Order matters: views are bound first, and setListeners runs after initAds so the popup its
	 * timer button opens already exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		bindViews();

		initAds();

		initBell();

		initSensors();

		setListeners();

        initServices();

        // Play Welcome Sound
        try {
            // The greeting plays once per activity creation; a failure to open it is only logged.
            Prefs.playAsset(this, "app_start_hohoho.mp3", null);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

	/**
	 * Tears everything down in turn: the sensor listener, the three panels, the bell player, the
	 * banner, the billing binding and the popup. Each panel is checked with hasInstance before
	 * getInstance is called.
	 */
	@Override
	protected void onDestroy() {

        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }

        if (MainTextPanel.hasInstance()) {
			MainTextPanel.getInstance(this).destroy();
		}
		if (RingPanel.hasInstance()) {
			RingPanel.getInstance(this).destroy();
		}
		if (TimerPanel.hasInstance()) {
			TimerPanel.getInstance(this).destroy();
		}
		shakePanel = null;
		ringPanel = null;
		timerPanel = null;

		if (bellPlayer != null) {
			bellPlayer.release();
            bellPlayer = null;
		}

        if (adView != null) {
            adView.destroy();
        }

        // Unbinds only while connected, since billingService is null before the connection and
        // after a disconnect.
        if (billingService != null) {
            unbindService(billingConnection);
        }

        if (iapPopup != null) {
            iapPopup.release();
        }

		super.onDestroy();

	}

    /**
     * Stops shake detection and pauses the banner while the screen is not in front.
     */
    @Override
    protected void onPause() {

        super.onPause();

        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }

        if (adView != null) {
            adView.pause();
        }

        if (supersonic != null) {
            supersonic.onPause(this);
        }

	}

	/**
	 * Re-registers the accelerometer removed in onPause and opens the timer panel if a timer is
	 * stored. It also offsets the bell: by the bell_margin dimension when the ad area is gone,
	 * otherwise by 8 dp.
	 */
	@Override
	protected void onResume() {
		super.onResume();

        // Assign the Sensor Listener
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
			Sensor mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
		}

        if (Prefs.isTimerSet(getApplicationContext())) {
            switchMode(2);
        }

        if (adView != null) {
            adView.resume();
        }

        // Facebook AppEvents
        AppEventsLogger.activateApp(getApplication());

        if (supersonic != null) {
            supersonic.onResume(this);
        }

        if (Prefs.isIapPurchased(this)) {
            findViewById(R.id.layout_ad).setVisibility(View.GONE);
            int margin = this.getResources().getDimensionPixelSize(R.dimen.bell_margin);
            bellImage.setTranslationY(margin);
        }

        else {
            bellImage.setTranslationY(Prefs.dpToPixels(this, 8));
        }

    }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * A shake is any axis reading above 15 m/s² in either direction. Gravity alone is about 9.8,
	 * so a device at rest never triggers it. The bell plays only while the shake panel is visible
	 * and the stored "is_plying" flag is false.
	 */
	@Override
	public void onSensorChanged(SensorEvent se) {
		final int sensorType = se.sensor.getType();
		final float[] values = se.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {

			if (	   (Math.abs(values[0]) > 15 || Math.abs(values[1]) > 15 || Math.abs(values[2]) > 15)
					&& MainTextPanel.getInstance(this).isVisible()
					&& !Prefs.readBoolean(this, "is_plying")) {
				SoundPlayer.getInstance(this).play();
			}
		}
	}

    /**
     * A successful result for request 2059 records the purchase and hides the popup and banner at
     * once, without waiting for the billing query.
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
     * Back first closes an open purchase popup. Otherwise the activity finishes only on two
     * presses less than 2000 ms apart: presses at t=0 and t=1500 exit, while a second press at
     * t=2500 only shows the toast again and restarts the window.
     */
    @Override
    public void onBackPressed(){

        if (iapPopup != null && iapPopup.isShown()) {
            iapPopup.hide();
        }

        else {
            long pressTime = System.currentTimeMillis();
            if (pressTime - lastBackPressTime >= 2000) {
                Toast.makeText(this, getString(R.string.str_click_back_exit), Toast.LENGTH_SHORT).show();
                lastBackPressTime = pressTime;
            } else {
                finish();
            }
        }
    }

    /**
     * On connect, queries owned in-app items. Finding "adfree" stores "has_iap" as true and hides
     * the ad area, while a successful query without it stores false. A non-zero response code
     * leaves the stored flag unchanged.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            try {
                Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "inapp", null);
                int response = ownedItems.getInt("RESPONSE_CODE");
                if (response == 0) {
                    ArrayList purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

                    // Returns on the first match, so the false write below runs only when no item
                    // equals "adfree", including for an empty list.
                    for (Object purchase : purchaseDataList) {

                        String sku = (String)purchase;

                        if (sku.equals("adfree")) {
                            Prefs.saveBoolean(MainActivity.this, "has_iap", true);
                            RelativeLayout ad = (RelativeLayout)findViewById(R.id.layout_ad);
                            ad.setVisibility(View.GONE);
                            return;
                        }
                    }

                    Prefs.saveBoolean(MainActivity.this, "has_iap", false);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };
}
