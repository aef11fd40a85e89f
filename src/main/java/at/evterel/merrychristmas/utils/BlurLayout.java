package at.evterel.merrychristmas.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows a blurred picture of the screen under a popup. startBlur draws the screen at an eighth of
 * its size and shows it stretched back with filtering, which blurs it; pauseBlur hides it again.
 */
public class BlurLayout extends ImageView {

	private static final int DOWNSCALE = 8;

	public BlurLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_XY);
	}

	public void startBlur() {
		View screen = getRootView();
		Bitmap picture = Bitmap.createBitmap(Math.max(1, screen.getWidth() / DOWNSCALE),
				Math.max(1, screen.getHeight() / DOWNSCALE), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.scale(1.f / DOWNSCALE, 1.f / DOWNSCALE);
		screen.draw(canvas);
		setImageBitmap(picture);
		setVisibility(View.VISIBLE);
	}

	public void pauseBlur() {
		setVisibility(View.GONE);
	}
}
