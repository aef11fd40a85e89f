/*
 * Shows and hides a full-screen purchase overlay inside the given container. It fades the overlay
 * in or out over 800 ms and starts or pauses the activity's blur view behind it. show binds to the
 * Play billing service, and billingConnection fills billingService once the bind is connected. The
 * purchase button asks that service for a buy intent for one product and launches it for an
 * activity result; before the connection exists, the button does nothing. hide unbinds the service
 * and removes the overlay only when the fade-out ends, which is also when the shown flag is
 * cleared.
 */
package at.evterel.merrychristmas.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.evterel.merrychristmas.R;

import com.android.vending.billing.IInAppBillingService;

/**
 * Manages the IAP popup
 */

public class IapPopup {
	/**
	 * Holds the activity who wants to use the popup
	 */
	private Activity activity;
	/**
	 * Holds the container layout where we need to inflate the popup
	 */
	private RelativeLayout container;
	/**
	 * The View layout for the IAP popup
	 */
	private RelativeLayout popupLayout;
	/**
	 * The label for the special offer
	 */
	private TextView specialOfferText;
	/**
	 * User wants to purchase the IAP
	 */
	private Button purchaseButton;
	/**
	 * User wants the purchase later
	 */
	private Button laterButton;
	/**
	 * Nice blurred effect under dialog
	 */
	private BlurLayout blurLayout;
	/**
	 * Keeps the visibility state
	 */
	private boolean shown = false;
	/**
	 * The IAP Service
	 */
	private IInAppBillingService billingService;

	/**
	 * Views are inflated here, so the activity's content view should already be set; otherwise the
	 * view_blur lookup returns null and blur is skipped.
	 */
	public IapPopup(Activity activity, RelativeLayout container) {
		this.activity = activity;
		this.container = container;
		initViews();
	}
	private void initViews() {
		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		// Inflated with no parent, so the root's XML layout params are dropped; the MATCH_PARENT
		// params set below make the popup fill the container.
		popupLayout = (RelativeLayout) layoutInflater.inflate(R.layout.pop_up_iap, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout
				.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
				, RelativeLayout.LayoutParams.MATCH_PARENT);
		popupLayout.setLayoutParams(layoutParams);
		laterButton = popupLayout.findViewById(R.id.btn_later);
		purchaseButton = popupLayout.findViewById(R.id.btn_purchase);
		specialOfferText = popupLayout.findViewById(R.id.txt_special_offer);
		specialOfferText.setTypeface(AppUtils.getTypeface(activity));
		// Looked up in the activity, not the popup, and may be null, which show and hide both
		// check.
		blurLayout = activity.findViewById(R.id.view_blur);
		laterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		purchaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the billing service may not be connected yet
				if (billingService == null) {
					return;
				}
				try {
					// Billing API version 3 request for product "adfree" of type "inapp"; the last
					// argument is the developer payload string that comes back with the purchase.
					Bundle buyIntentBundle = billingService.getBuyIntent(3, activity.getPackageName()
							, "adfree", "inapp", "at.evterel.merrychristmas.XMASBELLS.IAP.adfree");
					int response = buyIntentBundle.getInt("RESPONSE_CODE");
					// 0 is the billing API's OK code; any other code leaves the screen unchanged.
					if (response == 0) {
						PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
						// Request code 2059 lets the activity pick out this purchase in its
						// onActivityResult.
						activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 2059, new Intent(), 0, 0, 0);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void bindBillingService() {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// BIND_AUTO_CREATE starts the service if needed; the binder arrives later through
		// billingConnection.
		activity.bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
	}
	public void show() {
		// shown stays true until a fade-out finishes, so calling show during a running hide does
		// nothing.
		if (!shown) {
			bindBillingService();
			ObjectAnimator animator = ObjectAnimator.ofFloat(popupLayout, "alpha", 0.f, 1.f);
			animator.setDuration(800);
			if (blurLayout != null) {
				blurLayout.startBlur();
			}
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}
				@Override
				public void onAnimationEnd(Animator animation) {
				}
				@Override
				public void onAnimationCancel(Animator animation) {
				}
				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			animator.start();
			container.addView(popupLayout);
			shown = true;
		}
	}
	public void hide() {
		if (shown) {
			// Unbinds only once onServiceConnected has delivered the service.
			if (billingService != null) {
				activity.unbindService(billingConnection);
			}
			ObjectAnimator animator = ObjectAnimator.ofFloat(popupLayout, "alpha", 1.f, 0.f);
			animator.setDuration(800);
			if (blurLayout != null) {
				blurLayout.pauseBlur();
			}
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}
				@Override
				public void onAnimationEnd(Animator animation) {
					// Removal and clearing of shown wait for the 800 ms fade, so until then the
					// popup stays in the container and isShown returns true.
					container.removeView(popupLayout);
					shown = false;
				}
				@Override
				public void onAnimationCancel(Animator animation) {
				}
				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			animator.start();
		}
	}
	public void release() {

	}
	public boolean isShown() {
		return shown;
	}
	/**
	 * The same connection instance must be passed to bindService and unbindService for the unbind
	 * to match.
	 */
	ServiceConnection billingConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the binder in the AIDL interface that the purchase button calls.
			billingService = IInAppBillingService.Stub.asInterface(service);
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Android calls this when the service process is lost, not on unbind; purchases are
			// then ignored until it reconnects.
			billingService = null;
		}
	};
}
