/*
 * Renders a settings list with two row kinds: sound rows (view type 0), each with a title, a play
 * button and a switch, and section rows (view type 1), each with a header, info text, an icon and
 * an optional arrow. Each item's view type picks the holder in createHolder, while bindHolder
 * casts by the holder's own getType, so the two numberings must agree. Every bound sound switch
 * joins one shared SwitchGroup. A sound holder's check listener uses that group to leave only the
 * chosen switch on, and stores the chosen number under "sound_nr" in Prefs. The play button
 * previews a sound unless "is_plying" is set.
 */
package at.evterel.merrychristmas.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import at.evterel.merrychristmas.R;
import at.evterel.merrychristmas.utils.AppUtils;
import at.evterel.merrychristmas.utils.Prefs;
import at.evterel.merrychristmas.utils.SwitchGroup;

import java.io.IOException;
import java.util.ArrayList;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.BaseHolder> {

    /**
     * Assigned from the constructor argument without copying, so getItemCount and bindHolder read
     * the caller's list directly.
     */
    private ArrayList<SettingsItem> items;
    private Context context;
    private boolean enabled = false;

    /**
     * Created once and handed to every SoundHolder that createHolder builds, so checking one row's
     * switch can reach the switches of the other rows.
     */
    private SwitchGroup selector;

    public SettingsAdapter(Context context, ArrayList<SettingsItem> items) {
        this.context = context;
        this.items = items;
        selector = new SwitchGroup();
    }

    /**
     * The asset name comes from AppUtils.getSoundFileName applied to the adapter position, and it
     * is passed to Prefs.playAsset with a null third argument.
     */
    private void playSample(int position) throws IOException {
        Prefs.playAsset(context, AppUtils.getSoundFileName(position), null);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Decided by the item, not the adapter: createHolder turns 0 into a SoundHolder and any
        // other value into a SectionHolder.
        return items.get(position).getViewType();
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * Dispatches on the holder's getType rather than on the item, so an item whose view type does
     * not match its holder would fail the cast with a ClassCastException. Holders are recycled, so
     * every field and listener is set again here, including the cleared ones.
     */
    public void bindHolder(BaseHolder viewHolder, final int position) {
        switch (viewHolder.getType()){
            case 0:
                // Sound switches
                SoundHolder soundHolder = (SoundHolder) viewHolder;
                soundHolder.titleView.setText(items.get(position).getTitle());
                // The title doubles as the switch's tag, and onCheckedChanged passes that tag to
                // uncheckAllExcept to pick the switch to keep.
                soundHolder.switchView.setTag(items.get(position).getTitle());
                selector.addSwitch(soundHolder.switchView);
                // Position, lock state and sound number are refreshed on each bind, so the shared
                // listener acts on the item this row shows now, not on one it showed before
                // recycling.
                soundHolder.setPosition(position);
                soundHolder.setLocked(items.get(position).isLocked());
                soundHolder.setSoundNr(items.get(position).getSoundNr());
                // The listener is detached before setChecked, so restoring the stored state does
                // not run onCheckedChanged, which could save a sound number or send the purchase
                // broadcast. It is attached again once the state is set.
                soundHolder.switchView.setOnCheckedChangeListener(null);

                // Falls back to 1 when nothing is stored, so with no saved choice the item whose
                // sound number is 1 shows checked and bold.
                if (items.get(position).getSoundNr()== Prefs.readIntOrDefault(context, "sound_nr", 1)){
                    soundHolder.switchView.setChecked(true);
                    soundHolder.titleView.setTypeface(null, Typeface.BOLD);
                }else{
                    soundHolder.switchView.setChecked(false);
                    soundHolder.titleView.setTypeface(null, Typeface.NORMAL);
                }
                soundHolder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Blocks a preview while the flag is true; SoundPlayer.play sets it,
                            // and its completion listener clears it.
                            if (!Prefs.readBoolean(context, "is_plying")) {
                                playSample(position);
                            }
                        }catch(IOException e){
                            e.printStackTrace();
                        }
                    }
                });
                soundHolder.switchView.setOnCheckedChangeListener(soundHolder);
                break;

            case 1:
                // Section items
                SectionHolder sectionHolder = (SectionHolder) viewHolder;
            	SettingsItem currentItem = items.get(position);
                sectionHolder.headerView.setText(currentItem.getTitle());
            	sectionHolder.infoView.setText(currentItem.getSubtitle());
            	sectionHolder.iconView.setImageResource(currentItem.getIconRes());
            	// When the item has no listener, the click handler is set to null so that a
            	// recycled row does not keep the handler of the item it showed before.
            	if (currentItem.hasClickListener()){
            		sectionHolder.arrowView.setVisibility(View.VISIBLE);
            		sectionHolder.itemView.setOnClickListener(currentItem.getClickListener());
            	}else{
            		sectionHolder.arrowView.setVisibility(View.INVISIBLE);
            		sectionHolder.itemView.setOnClickListener(null);
            	}
                break;
        }
    }

    /**
     * Inflates with attachToRoot false, since the RecyclerView attaches the row itself. Only 0
     * selects the sound layout; every other type gets the section layout.
     */
    public BaseHolder createHolder(ViewGroup parent, int viewType) {

        if (viewType == 0) {
            return new SoundHolder(LayoutInflater.from(context).inflate(R.layout.layout_rv_settings_sound, parent, false), selector);
        }else{
            return new SectionHolder(LayoutInflater.from(context).inflate(R.layout.layout_rv_settings_section, parent, false));
        }
    }

    /**
     * Acts as the listener for its own switch. Until the first bind, position and soundNr stay at
     * -1 and locked stays false.
     */
    public static class SoundHolder extends BaseHolder implements CompoundButton.OnCheckedChangeListener {
        public TextView titleView;
        public Switch switchView;
        public ImageButton playButton;

        private int position = -1;
        private int soundNr = -1;

        private boolean locked = false;

        SwitchGroup selector = null;

        public SoundHolder(View itemView, SwitchGroup selector) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txt_sound);
            switchView = itemView.findViewById(R.id.sw_sound);
            playButton = itemView.findViewById(R.id.btn_play);

            this.selector = selector;
        }

        public void setLocked(boolean locked){
            this.locked = locked;
        }

        public void setPosition(int position){
            this.position = position;
        }

        public void setSoundNr(int soundNr){
            this.soundNr = soundNr;
        }

        @Override
        public int getType() {
            return 0;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // A locked sound can't be chosen until the in-app purchase is done. The switch is
            // forced back off and a broadcast asks for the purchase flow, once: turning the switch
            // off comes back here unchecked.
            if (locked && !Prefs.isIapPurchased(buttonView.getContext())) {
                switchView.setChecked(false);
                if (isChecked) buttonView.getContext().sendBroadcast(new Intent("at.evterel.merrychristmas.START_IAP_FLOW"));
            }else{
                // The checked branch keeps this switch, turns off the others through the group and
                // saves this row's number under the same key that bindHolder compares against.
                // Unchecking only resets the bold title.
                if (isChecked){
                    selector.uncheckAllExcept(buttonView.getTag());
                    Prefs.saveInt(buttonView.getContext(), "sound_nr", soundNr);
                    titleView.setTypeface(null, Typeface.BOLD);
                }else{
                    titleView.setTypeface(null, Typeface.NORMAL);
                }
            }
        }
    }

    // Holder of settings section

    public static class SectionHolder extends BaseHolder {
    	public TextView headerView;
    	public TextView infoView;
    	public ImageView iconView;
    	public ImageView arrowView;
        /**
         * Holds the same root view as the itemView field inherited from ViewHolder, which this
         * public field hides.
         */
        public View itemView;
        public SectionHolder(View itemView) {
            super(itemView);

            headerView = itemView.findViewById(R.id.txt_header);
            infoView = itemView.findViewById(R.id.txt_info);
            iconView = itemView.findViewById(R.id.img);
            arrowView = itemView.findViewById(R.id.img_arrow);
            this.itemView = itemView;
        }

        @Override
        public int getType() {
            return 1;
        }
    }

    /**
     * getType lets bindHolder choose the cast without consulting the item; it returns 0 for sound
     * holders and 1 for section holders.
     */
    public static abstract class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(View itemView) {
            super(itemView);
        }

        public abstract int getType();
    }

}
