/*
 * Holds the data for one settings row. The view type is fixed at construction; title, subtitle,
 * icon and click listener fill section rows, while the sound number and the lock flag drive sound
 * rows.
 */
package at.evterel.merrychristmas.adapter;

import android.view.View;

public class SettingsItem {
	private String title = "";
	private String subtitle = "";
	/**
	 * Stays at -1 until setIconRes is called; the adapter passes this value straight to
	 * setImageResource.
	 */
	private int iconRes = -1;
    /**
     * Defaults to 0 when never set; the adapter compares it with the stored "sound_nr".
     */
    private int soundNr;
    private boolean locked = false;
    private View.OnClickListener clickListener = null;
    
    /*
     * 0 - Sound
     * 1 - Section
     */
    private int viewType;
    
    public SettingsItem(int viewType, String title){
    	this.viewType = viewType;
    	this.title =  title;
    }

    public int getSoundNr() {
        return soundNr;
    }

    public void setSoundNr(int soundNr) {
        this.soundNr = soundNr;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getViewType() {
        return viewType;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getTitle(){
    	return title;
    }
    
    public String getSubtitle(){
    	return subtitle;
    }
    
    public int getIconRes(){
    	return iconRes;
    }
    
    public View.OnClickListener getClickListener(){
    	return clickListener;
    }
    
    /**
     * The adapter shows the arrow and wires the row click only when this returns true.
     */
    public boolean hasClickListener(){
    	return (clickListener != null);
    }

    public boolean isLocked() {
        return locked;
    }
}
