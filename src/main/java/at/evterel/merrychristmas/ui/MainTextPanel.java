/*
 * Keeps one process-wide instance that controls the main text view of the activity passed to the
 * first getInstance call. On creation it finds the view and applies the app typeface; show then
 * animates the view in through ShowAnimator, and hide sets it to GONE. The activity is held
 * weakly, and every public action returns quietly once the reference is cleared or the view was
 * never found. destroy drops both the reference and the static instance, so the next getInstance
 * binds a new activity.
 */
package at.evterel.merrychristmas.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import at.evterel.merrychristmas.R;
import at.evterel.merrychristmas.utils.AppUtils;
import at.evterel.merrychristmas.utils.ShowAnimator;

import java.lang.ref.WeakReference;

public class MainTextPanel {

    private static  MainTextPanel instance = null;

    private WeakReference<Activity> activityRef;

    private TextView textView;

    private MainTextPanel(Activity activity){

        if(activityRef != null){
            activityRef.clear();
            activityRef = null;
        }

        activityRef = new WeakReference<Activity>(activity);

        if(activityRef.get() != null){

            bindViews();
            setupViews();
        }
    }

    /**
     * Double-checked creation: the activity argument is used only when the instance is first built
     * and is ignored on later calls until destroy resets it.
     */
    public static MainTextPanel getInstance(Activity activity){

        if(instance == null){
            synchronized(MainTextPanel.class){
                if(instance == null){
                    instance = new MainTextPanel(activity);
                }
            }
        }

        return instance;
    }

    public static boolean hasInstance(){
        return instance != null;
    }

    /**
     * Assumes the activity is still referenced; only the constructor calls this, after its null
     * check.
     */
    private void bindViews(){
        textView = activityRef.get().findViewById(R.id.view_main_txt);
    }

    private void setupViews(){

        Typeface typeface = AppUtils.getTypeface(activityRef.get().getApplicationContext());

        textView.setTypeface(typeface);
    }


    public boolean isVisible(){
        if(activityRef == null || activityRef.get() == null  || textView == null) return false;
        return textView.getVisibility() == View.VISIBLE;
    }

    public void show(){
        if(activityRef == null || activityRef.get() == null  || textView == null) return;
        new ShowAnimator().animateIn(textView);
    }

    public void hide(){
        if(activityRef == null || activityRef.get() == null  || textView == null) return;

        textView.setVisibility(View.GONE);
    }

    /**
     * Once this runs, the old object reports not visible and ignores show and hide, since
     * activityRef is null.
     */
    public void destroy(){

        if(activityRef != null)
            activityRef.clear();
        activityRef = null;
        instance = null;
    }
}
