/*
 * Builds the drawer: it injects SessionState, inflates and binds the layout, then fills a
 * DrawerAdapter in fixed order with section, video setting, theme, action and privacy rows. Action
 * rows carry Runnables that open share, feedback, rating and store pages through UiUtils. Adapter
 * callbacks route action taps, link taps and theme changes back here, and a theme change restarts
 * the host activity. Call order matters: binding is set in onViewCreated before onActivityCreated
 * reads it, and drawerAdapter is created there before onResume uses it.
 */
package com.lordaren.moments.presentation.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordaren.moments.R;
import com.lordaren.moments.binding.PrivacyPolicyBindingBase;
import com.lordaren.moments.encoder.BitrateLevel;
import com.lordaren.moments.presentation.base.BaseFragment;
import com.lordaren.moments.presentation.core.SessionState;
import com.lordaren.moments.presentation.media.UiUtils;
import com.lordaren.moments.presentation.preview.PreviewActivity;

import java.util.Arrays;

import dagger.android.AndroidInjector;
import dagger.android.support.AndroidSupportInjection;

/**
 * Drawer screen with video settings, an optional theme section and more actions. settings is
 * supplied by Dagger.
 */
public class DrawerFragment extends BaseFragment {
    /**
     * Package-visible so the members injector can assign it; it is set during onAttach.
     */
    SessionState settings;
    private PrivacyPolicyBindingBase binding;
    private DrawerAdapter drawerAdapter;

    /**
     * Attaches an empty arguments Bundle; this class reads no arguments.
     */
    public static DrawerFragment newInstance() {
        Bundle args = new Bundle();
        DrawerFragment fragment = new DrawerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.drawer_fragment, container, false);
    }

    @Override
    public void onAttach(Context context) {
        // Injects before super.onAttach so settings is set before later lifecycle callbacks read
        // it.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the already inflated view; onActivityCreated reads list and privacyPolicy from
        // this binding.
        binding = DataBindingUtil.bind(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        RecyclerView recyclerView = binding.list;
        Context context = getActivity();

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(false);
        // A zero change duration makes notifyItemChanged, used after a dialog choice, redraw the
        // row without a cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0);

        // Action taps run the item's Runnable, link taps open the URL, and a theme change restarts
        // the activity.
        drawerAdapter = new DrawerAdapter(settings, DrawerFragment::runAction,
                (String link) -> openLink(context, link), () -> restartForThemeChange());

        drawerAdapter.add(DrawerSectionItem.create(getString(R.string.section_video_title)));
        // Offers 15, 30 and 60 as recording lengths; the dialog marks whichever equals the stored
        // duration.
        drawerAdapter.add(DrawerVideoLengthItem.create(Arrays.asList(15, 30, 60)));
        // Every BitrateLevel constant is offered, in declaration order.
        drawerAdapter.add(DrawerVideoQualityItem.create(Arrays.asList(BitrateLevel.values())));
        drawerAdapter.add(DrawerVideoSoundItem.create());
        drawerAdapter.add(DrawerDividerItem.create());

        // Skips the theme section when the host activity's simple class name equals
        // PreviewActivity's; names are compared, not classes.
        if (!context.getClass().getSimpleName().equals(PreviewActivity.class.getSimpleName())) {
            drawerAdapter.add(DrawerSectionItem.create(getString(R.string.section_theme_title)));
            drawerAdapter.add(DrawerThemeItem.create());
            drawerAdapter.add(DrawerDividerItem.create());
        }

        drawerAdapter.add(DrawerSectionItem.create(getString(R.string.section_more_title)));
        drawerAdapter.add(DrawerActionItem.create(
                getString(R.string.share_the_app), loadDrawable(R.attr.shareAppIcon),
                () -> shareApp(context)));
        drawerAdapter.add(DrawerActionItem.create(
                getString(R.string.send_feedback), loadDrawable(R.attr.sendFeedbackIcon),
                () -> sendFeedback(context)));
        drawerAdapter.add(DrawerActionItem.create(
                getString(R.string.rate), loadDrawable(R.attr.rateAppIcon),
                () -> openRatingPage(context)));
        drawerAdapter.add(DrawerActionItem.create(
                getString(R.string.more_apps), loadDrawable(R.attr.moreAppsIcon),
                () -> openMoreApps(context)));

        // On small screens the privacy policy becomes a link row in the list. Otherwise the
        // separate privacyPolicy view in the layout is shown and wired instead.
        if (UiUtils.isSmallScreen(getContext())) {
            drawerAdapter.add(DrawerLinkItem.create(
                    getString(R.string.privacy_policy),
                    getString(R.string.privacy_policy_url)));
        } else {
            binding.privacyPolicy.setVisibility(View.VISIBLE);
            binding.privacyPolicy.setOnClickListener((View v) -> openPrivacyPolicy(context, v));
        }

        recyclerView.setAdapter(drawerAdapter);
    }

    // Relaunches the activity so the new theme is applied.
    private void restartForThemeChange() {
        Activity activity = getActivity();
        // Reuses the activity's own launch intent with an added extra, then finishes the current
        // instance so only the relaunched one remains.
        Intent intent = activity.getIntent();
        intent.putExtra("EXTRA_THEME_CHANGE", true);
        activity.startActivity(intent);
        activity.finish();
    }

    private static void runAction(DrawerActionItem item) {
        item.getAction().run();
    }

    private void sendFeedback(Context context) {
        String address = "feedback@sample-studio.example";
        // Only a subject is supplied; the body argument is null.
        String subject = getString(R.string.feedback_subject);

        UiUtils.sendEmail(context, address, subject, null);
    }

    private void openPrivacyPolicy(Context context, View v) {
        String link = getString(R.string.privacy_policy_url);
        UiUtils.openUrl(context, link);
    }

    private static void openLink(Context context, String link) {
        UiUtils.openUrl(context, link);
    }

    private void shareApp(Context context) {
        String subject = getString(R.string.share_subject);
        String text = getString(R.string.share_text);

        UiUtils.shareText(context, subject, text);
    }

    private static void openRatingPage(Context context) {
        String packageName = context.getPackageName();
        // Opens the store page for this app's own package name.
        UiUtils.openStorePage(context, packageName);
    }

    private static void openMoreApps(Context context) {
        String query = "Sample+Studio";
        // Searches the store with a fixed, plus-joined query string.
        UiUtils.openStoreSearch(context, query);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row so values read from settings at bind time reflect changes made while
        // the drawer was paused.
        drawerAdapter.notifyDataSetChanged();
    }

    /**
     * Dagger injector contract for this fragment, with the abstract Builder form that Dagger's
     * Android support expects.
     */
    public interface DrawerFragmentComponent extends AndroidInjector<DrawerFragment> {
        abstract class Builder extends AndroidInjector.Builder<DrawerFragment> {}
    }
}
