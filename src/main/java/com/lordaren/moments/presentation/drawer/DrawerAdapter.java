/*
 * Feeds the drawer RecyclerView with DrawerItem rows and turns taps into SessionState changes or
 * listener calls. createBindingViewHolder attaches listeners once per holder, keyed by layout id,
 * while bindViewHolder refreshes each row's shown value from settings on every bind. Length and
 * quality rows open a dialog listing the item's choices. Picking one writes settings, closes the
 * dialog and calls notifyItemChanged so bindViewHolder redraws the row. Switch rows write settings
 * through checked-change listeners, and a real theme change is reported to ThemeChangeListener.
 */
package com.lordaren.moments.presentation.drawer;

import android.content.Context;
import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.graphics.Paint;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lordaren.moments.R;
import com.lordaren.moments.binding.ItemListBindingBase;
import com.lordaren.moments.binding.ThemeItemBinding;
import com.lordaren.moments.binding.TitleBindingBase;
import com.lordaren.moments.binding.VideoLengthItemBinding;
import com.lordaren.moments.binding.VideoQualityItemBinding;
import com.lordaren.moments.binding.VideoSoundItemBinding;
import com.lordaren.moments.encoder.BitrateLevel;
import com.lordaren.moments.presentation.core.SessionState;
import com.lordaren.moments.presentation.recyclerview.BaseRecyclerAdapter;
import com.lordaren.moments.presentation.recyclerview.DataBindingViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer list adapter. A row's view type is its layout resource id, so createBindingViewHolder
 * and bindViewHolder both switch on layout ids.
 */
class DrawerAdapter extends BaseRecyclerAdapter {
    /**
     * Receives the action item behind a tapped simple row; the receiver decides what to run.
     */
    interface ItemClickListener {
        void onItemClicked(DrawerActionItem item);
    }

    /**
     * Receives only the link string of a tapped link row.
     */
    interface LinkClickListener {
        void onLinkClick(String link);
    }

    /**
     * Called only after the dark theme flag in settings has actually changed.
     */
    interface ThemeChangeListener {
        void onThemeChanged();
    }

    private final ItemClickListener itemListener;
    private final LinkClickListener linkListener;
    private final ThemeChangeListener themeListener;
    /**
     * Shared with the fragment. Shown values are read from it at bind time, and every user choice
     * is written back to it.
     */
    private SessionState settings;

    DrawerAdapter(SessionState settings, ItemClickListener itemListener,
                  LinkClickListener linkListener, ThemeChangeListener themeListener) {
        this.settings = settings;
        this.itemListener = itemListener;
        this.linkListener = linkListener;
        this.themeListener = themeListener;
    }

    @Override
    protected int getViewType(int position) {
        // Returns the layout id as the view type, so each item class with its own layout gets its
        // own holder pool and the switches below can match on R.layout constants.
        return ((DrawerItem) getItem(position)).getLayoutResId();
    }

    @Override
    public void bindViewHolder(DataBindingViewHolder holder, int position) {
        // Runs the base binding first, then sets values read from settings, which the item objects
        // do not carry.
        super.bindViewHolder(holder, position);

        switch (holder.getItemViewType()) {
            case R.layout.drawer_video_length_item: {
                Context context = holder.binding.getRoot().getContext();
                VideoLengthItemBinding binding = (VideoLengthItemBinding) holder.binding;
                // Shows the stored duration, not the item's list; the list is read only when the
                // dialog opens.
                binding.value.setText(context.getString(
                        R.string.video_length_item_title, settings.getRecordDuration()));
                break;
            }

            case R.layout.drawer_video_quality_item: {
                VideoQualityItemBinding binding = (VideoQualityItemBinding) holder.binding;
                BitrateLevel quality = settings.getQuality();

                // A null quality leaves the label text as it is.
                if (quality != null) {
                    int id;
                    switch (quality) {
                        case LOW:
                            id = R.string.video_quality_low;
                        break;

                        case MEDIUM:
                            id = R.string.video_quality_medium;
                        break;

                        case HIGH:
                            id = R.string.video_quality_high;
                        break;

                        default:
                            return;
                    }

                    binding.quality.setText(id);
                }
                break;
            }

            case R.layout.drawer_theme_item: {
                ThemeItemBinding binding = (ThemeItemBinding) holder.binding;
                final SwitchCompat toggle = binding.toggle;

                // A tap anywhere on the row flips the switch. The setting itself is written by the
                // checked-change listener attached in createBindingViewHolder.
                View.OnClickListener clickListener = (View v) -> toggleThemeSwitch(toggle, v);
                // If the stored flag differs from the switch, the checked listener fires, but
                // onThemeChecked then finds the value already stored and does nothing.
                toggle.setChecked(settings.isDarkTheme());
                // A fresh click listener is set on every bind, capturing this holder's switch.
                binding.getRoot().setOnClickListener(clickListener);
                break;
            }

            case R.layout.drawer_video_sound_item: {
                VideoSoundItemBinding binding = (VideoSoundItemBinding) holder.binding;
                final SwitchCompat toggle = binding.toggle;

                View.OnClickListener clickListener = (View v) -> toggleSoundSwitch(toggle, v);
                // If this changes the switch state, the listener from createBindingViewHolder fires
                // and passes the new state to onSoundChecked.
                toggle.setChecked(settings.isSoundEnabled());
                binding.getRoot().setOnClickListener(clickListener);
                break;
            }
        }
    }

    /**
     * Inverts the switch; setChecked triggers the checked-change listener, which writes the new
     * value to settings.
     */
    private static void toggleSoundSwitch(SwitchCompat compat, View view) {
        boolean isChecked = !compat.isChecked();
        compat.setChecked(isChecked);
    }

    /**
     * Same as toggleSoundSwitch, but the listener that fires is onThemeChecked, which may notify
     * ThemeChangeListener.
     */
    private static void toggleThemeSwitch(SwitchCompat compat, View view) {
        boolean isChecked = !compat.isChecked();
        compat.setChecked(isChecked);
    }

    @Override
    public DataBindingViewHolder createBindingViewHolder(ViewGroup parent, int viewType) {
        // Listeners are attached here once per holder, not on each bind. The handlers look up the
        // item by getAdapterPosition at click time, so they follow the holder when it is reused
        // for another position.
        DataBindingViewHolder viewHolder = super.createBindingViewHolder(parent, viewType);
        Context context = parent.getContext();

        View.OnClickListener clickListener;
        switch (viewType) {
            case R.layout.drawer_simple_item: {
                clickListener = (View v) -> onActionItemClicked(viewHolder, v);
                viewHolder.itemView.setOnClickListener(clickListener);
                break;
            }

            case R.layout.drawer_link_item: {
                TextView title = ((TitleBindingBase) viewHolder.binding).text;
                // ORs in the underline flag, keeping any paint flags already set on the text.
                title.setPaintFlags(title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                clickListener = (View v) -> onLinkClicked(viewHolder, v);
                viewHolder.itemView.setOnClickListener(clickListener);
                break;
            }

            case R.layout.drawer_theme_item: {
                final CompoundButton.OnCheckedChangeListener listener =
                        (CompoundButton s, boolean checked) -> onThemeChecked(s, checked);
                ThemeItemBinding binding = (ThemeItemBinding) viewHolder.binding;
                binding.toggle.setOnCheckedChangeListener(listener);
                break;
            }

            case R.layout.drawer_video_sound_item: {
                final CompoundButton.OnCheckedChangeListener listener =
                        (CompoundButton s, boolean checked) -> onSoundChecked(s, checked);
                VideoSoundItemBinding binding = (VideoSoundItemBinding) viewHolder.binding;
                binding.toggle.setOnCheckedChangeListener(listener);
                break;
            }

            case R.layout.drawer_video_quality_item: {
                bindVideoQualityItem(viewHolder, context);
                break;
            }

            case R.layout.drawer_video_length_item: {
                bindVideoLengthItem(viewHolder, context);
                break;
            }
        }

        return viewHolder;
    }

    private void bindVideoLengthItem(DataBindingViewHolder holder,
                                     Context context) {
        // The same listener goes on the value text and the row root, so a tap on either opens the
        // dialog.
        VideoLengthItemBinding binding = (VideoLengthItemBinding) holder.binding;
        View.OnClickListener clickListener = (View v) ->
                showLengthDialog(holder, context, v);

        binding.value.setOnClickListener(clickListener);
        binding.getRoot().setOnClickListener(clickListener);
    }

    private void bindVideoQualityItem(DataBindingViewHolder holder,
                                      Context context) {
        VideoQualityItemBinding binding = (VideoQualityItemBinding) holder.binding;
        View.OnClickListener clickListener = (View v) ->
                showQualityDialog(holder, context, v);

        binding.quality.setOnClickListener(clickListener);
        binding.getRoot().setOnClickListener(clickListener);
    }

    private void onActionItemClicked(DataBindingViewHolder holder, View view) {
        // Resolves the item from the holder's position at tap time, then hands it to itemListener.
        DrawerActionItem item = (DrawerActionItem) getItem(holder.getAdapterPosition());
        itemListener.onItemClicked(item);
    }

    private void onLinkClicked(DataBindingViewHolder holder, View view) {
        DrawerLinkItem item = (DrawerLinkItem) getItem(holder.getAdapterPosition());
        linkListener.onLinkClick(item.getLink());
    }

    private void onThemeChecked(CompoundButton view, boolean checked) {
        // Compares against the stored flag. A setChecked call with the already stored value, as in
        // bindViewHolder, then neither writes settings nor triggers a theme change.
        boolean currentTheme = settings.isDarkTheme();

        if (checked != currentTheme) {
            settings.setDarkTheme(checked);
            themeListener.onThemeChanged();
        }
    }

    private void onSoundChecked(CompoundButton view, boolean checked) {
        // Writes unconditionally, so a bind that fires this listener with the stored value just
        // writes the same value back.
        settings.setSoundEnabled(checked);
    }

    private void showLengthDialog(DataBindingViewHolder holder, Context context, View v) {
        // Builds one option per offered length and marks the one equal to the stored duration. For
        // example, lengths 15, 30 and 60 with a duration of 30 mark only the middle option.
        DrawerVideoLengthItem lengthItem = (DrawerVideoLengthItem) getItem(holder.getAdapterPosition());
        List<Integer> videoLengths = lengthItem.getLengths();
        List<DialogOption> options = new ArrayList<>();

        for (Integer length: videoLengths) {
            VideoLengthOption option = new VideoLengthOption(length);
            option.setSelected(length == settings.getRecordDuration());

            options.add(option);
        }

        // The dialog is themed with the DefaultAlertDialog style through a ContextThemeWrapper
        // over the tapped view's context.
        AlertDialog dialog = new AlertDialog.Builder(
                new ContextThemeWrapper(v.getContext(),
                        R.style.DefaultAlertDialog))
                .create();

        // Inflates the dialog body with no parent; the options are shown by their own
        // DrawerListAdapter.
        ItemListBindingBase binding = DataBindingUtil
                .inflate(inflater, R.layout.drawer_dialog, null, false);
        binding.title.setText(R.string.video_length_label);

        RecyclerView recycler = binding.itemsList;
        recycler.setLayoutManager(new LinearLayoutManager(context));

        // Selecting a row calls onLengthSelected; the cast holds because every option added above
        // is a VideoLengthOption.
        DrawerListAdapter<DialogOption> listAdapter = new DrawerListAdapter<>(
                (DialogOption option) -> onLengthSelected(dialog, holder, ((VideoLengthOption) option)));
        listAdapter.addAll(options);

        recycler.setAdapter(listAdapter);
        dialog.setView(binding.getRoot());

        Resources resources = context.getResources();
        int width = resources.getDimensionPixelSize(R.dimen.drawer_dialog_width);

        // After showing, the window gets a fixed width from drawer_dialog_width and a height that
        // wraps the list.
        dialog.show();
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void showQualityDialog(DataBindingViewHolder holder, Context context, View v) {
        // Same steps as showLengthDialog, with BitrateLevel options matched by identity to the
        // stored quality.
        DrawerVideoQualityItem qualityItem = (DrawerVideoQualityItem) getItem(holder.getAdapterPosition());
        List<BitrateLevel> qualities = qualityItem.getQualities();
        List<DialogOption> options = new ArrayList<>();

        for (BitrateLevel quality: qualities) {
            VideoQualityOption option = new VideoQualityOption(quality);
            option.setSelected(quality == settings.getQuality());

            options.add(option);
        }

        AlertDialog dialog = new AlertDialog.Builder(
                new ContextThemeWrapper(v.getContext(),
                        R.style.DefaultAlertDialog))
                .create();

        ItemListBindingBase binding = DataBindingUtil
                .inflate(inflater, R.layout.drawer_dialog, null, false);
        binding.title.setText(R.string.video_quality_label);

        RecyclerView recycler = binding.itemsList;
        recycler.setLayoutManager(new LinearLayoutManager(context));

        DrawerListAdapter<DialogOption> listAdapter = new DrawerListAdapter<>(
                (DialogOption option) -> onQualitySelected(dialog, holder, ((VideoQualityOption) option)));
        listAdapter.addAll(options);

        recycler.setAdapter(listAdapter);
        dialog.setView(binding.getRoot());

        Resources resources = context.getResources();
        int width = resources.getDimensionPixelSize(R.dimen.drawer_dialog_width);

        dialog.show();
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void onQualitySelected(AlertDialog dialog,
                                   DataBindingViewHolder h, VideoQualityOption option) {
        // Stores the choice, closes the dialog, then rebinds this row so bindViewHolder shows the
        // new label.
        settings.setQuality(option.quality);
        dialog.dismiss();
        notifyItemChanged(h.getAdapterPosition());
    }

    private void onLengthSelected(AlertDialog dialog,
                                  DataBindingViewHolder h, VideoLengthOption option) {
        // Same order as onQualitySelected: write the duration, dismiss, then rebind the row so its
        // label reads the new value.
        settings.setRecordDuration(option.videoLength);
        dialog.dismiss();
        notifyItemChanged(h.getAdapterPosition());
    }
}
