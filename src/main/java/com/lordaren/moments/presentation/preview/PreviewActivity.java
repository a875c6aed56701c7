/*
 * Full-screen preview of one saved photo or video, with a side drawer, share, delete and an export
 * that replaces the watermarked file with an unmarked copy after a rewarded ad. The media type and
 * the two URIs come from the extras set by start() on first creation and from saved instance state
 * after that, and onStart and onResume both reload the media from mediaUri. The first creation for
 * a launch intent may show an interstitial and then schedules the saving-info prompt; while that
 * prompt is attached the video stays paused, and dismissing it restarts playback. Export runs
 * showAdThenExport, onRewarded, stripMetadata and onMetadataStripped, then onStripResult back on
 * the UI thread.
 */
package com.lordaren.moments.presentation.preview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.lordaren.moments.R;
import com.lordaren.moments.binding.MediaPreviewBindingBase;
import com.lordaren.moments.presentation.base.BaseActivity;
import com.lordaren.moments.presentation.core.App;
import com.lordaren.moments.presentation.core.SessionState;
import com.lordaren.moments.presentation.drawer.DrawerFragment;
import com.lordaren.moments.presentation.image.ImageInfo;
import com.lordaren.moments.presentation.image.ImageLoadCallback;
import com.lordaren.moments.presentation.image.ImageLoader;
import com.lordaren.moments.presentation.media.ErrorCallback;
import com.lordaren.moments.presentation.media.UiUtils;

import java.io.File;

import dagger.android.AndroidInjection;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;
import timber.log.Timber;

/**
 * Implements SavingContentInfoListener so the saving-info prompt can report its checkbox and its
 * dismissal back here.
 */
public class PreviewActivity
        extends BaseActivity
        implements HasSupportFragmentInjector,
        SavingContentInfoDialogFragment.SavingContentInfoListener
{
    private static final String TAG = "PreviewActivity";
    private static final String EXTRA_START_FOR = "EXTRA_START_FOR";
    private static final String EXTRA_URI = "EXTRA_URI";
    private static final String EXTRA_URI_UNMARKED = "EXTRA_URI_UNMARKED";
    private static final String EXTRA_START_WITH_AD = "START_WITH_AD";
    /**
     * When true on the intent, the drawer opens once after the first layout and the flag is then
     * cleared.
     */
    private static final String EXTRA_THEME_CHANGE = "EXTRA_THEME_CHANGE";
    /**
     * Keys for saved instance state, kept apart from the launch extras so a re-created activity
     * restores the possibly swapped URIs.
     */
    private static final String SS_START_FOR = "SS_START_FOR";
    private static final String SS_URI = "SS_URI";
    private static final String SS_URI_UNMARKED = "SS_URI_UNMARKED";

    private MediaPreviewBindingBase binding;
    private MediaType mediaType;
    /**
     * The file being shown, shared and deleted; export switches it to the unmarked copy.
     */
    private Uri mediaUri;
    /**
     * Source for the unmarked export; null means no export is offered and the button is hidden.
     */
    private Uri unmarkedUri;
    /**
     * Held so onPause can dismiss a confirmation that is still showing.
     */
    private AlertDialog deleteDialog;
    private RewardedVideoAd rewardedAd;
    private AdView adView;

    /**
     * Assigned by PreviewActivityMembersInjector, hence package-private; it must be set before
     * onCreate reads it.
     */
    SessionState settings;

    /**
     * Returned to fragments that ask this activity for an injector.
     */
    DispatchingAndroidInjector<Fragment> fragmentInjector;

    @Override
    public AndroidInjector<Fragment> supportFragmentInjector() { return fragmentInjector; }

    /**
     * Every launch through here sets EXTRA_START_WITH_AD, so the first creation may show an
     * interstitial; a null sourceUriOriginal leaves export unavailable.
     */
    public static void start(final Context context, final MediaType mediaType, final Uri sourceUri, final Uri sourceUriOriginal)
    {
        final Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra(EXTRA_START_WITH_AD, true);
        intent.putExtra(EXTRA_START_FOR, mediaType);
        intent.putExtra(EXTRA_URI, sourceUri);
        intent.putExtra(EXTRA_URI_UNMARKED, sourceUriOriginal);
        context.startActivity(intent);
    }

    public enum MediaType
    {
        VIDEO, IMAGE
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // Injection must come first: settings is read just below, and fragmentInjector has to be
        // ready when super.onCreate restores fragments.
        AndroidInjection.inject(this);

        super.onCreate(savedInstanceState);

        // The light theme is applied before setContentView below, since a theme only affects views
        // inflated after it is set.
        if (!settings.isDarkTheme())
        {
            setTheme(R.style.AppTheme_Light);
        }

        settings.setObjectsEnabled(true);
        settings.setBackgroundEffectsEnabled(true);

        // Saved state wins on re-creation, so after an export the unmarked mediaUri and the null
        // unmarkedUri survive a rotation instead of reverting to the launch extras.
        if (savedInstanceState == null)
        {
            final Bundle bundle = getIntent().getExtras();
            if (bundle == null)
            {
                Timber.e("Can't start preview activity with null extras");
                finish();
                return;
            }

            mediaType = (MediaType) bundle.getSerializable(EXTRA_START_FOR);
            mediaUri = bundle.getParcelable(EXTRA_URI);
            unmarkedUri = bundle.getParcelable(EXTRA_URI_UNMARKED);
        }
        else
        {
            mediaType = (MediaType) savedInstanceState.getSerializable(SS_START_FOR);
            mediaUri = savedInstanceState.getParcelable(SS_URI);
            unmarkedUri = savedInstanceState.getParcelable(SS_URI_UNMARKED);
        }

        binding = DataBindingUtil.setContentView(this, R.layout.preview_activity);

        binding.drawerLayout
                .addDrawerListener(new DrawerLayout.SimpleDrawerListener()
                {
                    @Override
                    public void onDrawerSlide(final View drawerView, final float slideOffset)
                    {
                        // Raising the sliding drawer above the other children keeps it drawn on
                        // top, and the layout request applies the new child order.
                        binding.drawerLayout.bringChildToFront(drawerView);
                        binding.drawerLayout.requestLayout();
                    }
                });

        binding.drawerLayout
                .getViewTreeObserver()
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
                {
                    @Override
                    public boolean onPreDraw()
                    {
                        // Removed on the first call so the width is set only once per creation.
                        binding.drawerLayout
                                .getViewTreeObserver()
                                .removeOnPreDrawListener(this);

                        // The drawer takes 67.6% of the screen width; for example, 1080 px gives
                        // (int) 730.08 = 730 px.
                        final int width = (int) (UiUtils.getScreenWidth(PreviewActivity.this) * 0.676f);

                        binding.drawerContainer.getLayoutParams().width = width;

                        if (getIntent().getBooleanExtra(EXTRA_THEME_CHANGE, false))
                        {
                            // Opened without animation and posted so it runs after this layout
                            // pass; clearing the extra stops a later re-creation with the same
                            // intent from reopening it.
                            binding.drawerLayout.post(() -> binding.drawerLayout.openDrawer(Gravity.START, false));
                            getIntent().putExtra(EXTRA_THEME_CHANGE, false);
                        }

                        return true;
                    }
                });


        replaceFragment(DrawerFragment.newInstance(), R.id.drawerContainer, false);

        binding.settingsButton.setOnClickListener(this::onMenuClick);
        binding.doneButton.setOnClickListener(this::onCloseClick);
        binding.shareButton.setOnClickListener(this::onShareClick);
        binding.deleteButton.setOnClickListener(this::onDeleteClick);

        binding.videoView.setVisibility(mediaType == MediaType.VIDEO ? View.VISIBLE : View.INVISIBLE);
        binding.imageView.setVisibility(mediaType != MediaType.VIDEO ? View.VISIBLE : View.INVISIBLE);


        binding.removeWatermarkButton.setOnClickListener(this::onExportClick);
        // A single-value float animator starts from the button's current translationX, so this
        // slides it from wherever the layout places it back to 0 over one second.
        final ObjectAnimator button = ObjectAnimator.ofFloat(binding.removeWatermarkButton, "translationX", 0);
        button.setDuration(1000);
        button.start();

        setupBannerAd();

        // Runs on every creation, but checkAdOnUi acts only while the intent still carries
        // EXTRA_START_WITH_AD as true.
        showInterstitialAd();

        // The shared rewarded ad is fetched now and a load is requested, so a later export can
        // show it.
        rewardedAd = App.getInstance().getRewardedAd();
        App.getInstance().loadRewardedAd();
    }

    private void setupBannerAd()
    {
        adView = new AdView(this);
        // ConstraintSet addresses views by id, so the new view needs one; the set is cloned after
        // addView so it includes the banner, and then pins it to the bottom centre.
        adView.setId(View.generateViewId());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        binding.rootLayout.addView(adView);

        final ConstraintSet constraints = new ConstraintSet();
        constraints.clone(binding.rootLayout);
        constraints.centerHorizontally(adView.getId(), ConstraintSet.PARENT_ID);
        constraints.connect(adView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        constraints.applyTo(binding.rootLayout);

        final AdRequest.Builder builder = new AdRequest.Builder();
        final AdRequest adRequest = builder.build();
        adView.loadAd(adRequest);
    }

    private void startVideo()
    {
        binding.videoView.start();
    }

    private void stopVideo()
    {
        // Stops playback and releases the player, so a later start needs loadVideo to set the URI
        // again, as loadMedia does.
        binding.videoView.stopPlayback();
        binding.videoView.suspend();
    }

    private boolean hasDialogFragment()
    {
        // Looks the prompt up by the same tag that showSavingContentInfoDialog adds it under.
        return getSupportFragmentManager().findFragmentByTag(SavingContentInfoDialogFragment.class.getName()) != null;
    }

    private void updateExportButton()
    {
        binding.removeWatermarkButton.setVisibility(hasUnmarkedUri() ? View.VISIBLE : View.GONE);
    }

    private boolean hasUnmarkedUri()
    {
        return unmarkedUri != null;
    }

    private void showAdThenExport()
    {
        // When no ad is loaded, the toast tells an ad that is still loading apart from a likely
        // connection problem.
        if(rewardedAd.isLoaded())
        {
            rewardedAd
                    .show();
            // The listener is set on the shared ad object, so it replaces any earlier one; only
            // onRewarded triggers the export, and onRewardedVideoAdClosed requests the next ad.
            rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener()
            {
                @Override
                public void onRewardedVideoAdLoaded() { }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) { }

                @Override
                public void onRewarded(RewardItem rewardItem)
                {
                    // Playback stops before the marked file is replaced underneath the player.
                    stopVideo();

                    stripMetadata(e -> onStripResult(e));
                }

                private void onStripResult(Throwable e)
                {
                    // unmarkedUri is cleared by now if the copy was written: the export button hides.
                    updateExportButton();
                    if (e == null)
                    {
                        // Loads the new mediaUri without starting playback.
                        loadMedia(false);
                    }
                    else
                    {
                        showLongToast(R.string.error_unknown);
                    }
                }

                @Override
                public void onRewardedVideoAdOpened() { }

                @Override
                public void onRewardedVideoStarted() { }

                @Override
                public void onRewardedVideoAdClosed()
                {
                    App.getInstance().loadRewardedAd();
                }

                @Override
                public void onRewardedVideoAdLeftApplication() { }

                @Override
                public void onRewardedVideoCompleted() { }
            });
        }
        else if (UiUtils.isLoadingAds(this))
        {
            showLongToast(R.string.notification_wait_loading);
        }
        else
        {
            showLongToast(R.string.error_check_internet_connection);
        }
    }

    private void showInterstitialAd()
    {
        runOnUiThread(this::checkAdOnUi);
    }

    private void checkAdOnUi()
    {
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean(EXTRA_START_WITH_AD, false))
        {
            // getExtras() returns a copy, so the flag is cleared on the intent itself
            getIntent().putExtra(EXTRA_START_WITH_AD, false);

            // adDue is read before the click is counted, so the decision uses the count as it
            // stood before this preview.
            final boolean adDue = settings.isAdDue();
            settings.incrementClickCount();

            final InterstitialAd interstitial = App.getInstance().getInterstitialAd();
            // When the interstitial is shown, the prompt is scheduled from onAdClosed() once the ad closes.
            // Otherwise it is scheduled right away.
            if (adDue && interstitial.isLoaded())
            {
                interstitial.show();
            }
            else
            {
                scheduleSavingContentInfoDialog();
            }

            // onAdOpened pauses the video under the ad; onAdClosed schedules the prompt and
            // requests the next interstitial, so a later preview has one ready.
            interstitial.setAdListener(new AdListener()
            {
                @Override
                public void onAdOpened()
                {
                    super.onAdOpened();
                    binding.videoView.pause();
                }

                @Override
                public void onAdClosed()
                {
                    super.onAdClosed();
                    scheduleSavingContentInfoDialog();
                    interstitial.loadAd(new AdRequest.Builder().build());
                }
            });
        }
    }

    private void scheduleSavingContentInfoDialog()
    {
        // The prompt appears only while settings.isShowSavingContentInfoDialog() is true, one second later.
        if (settings.isShowSavingContentInfoDialog()) { binding.rootLayout.postDelayed(this::showSavingContentInfoDialog, 1000); }
    }

    private void showSavingContentInfoDialog()
    {
        // The video is paused under the prompt, and onDialogDismissed starts it again.
        binding.videoView.pause();
        final SavingContentInfoDialogFragment dialogFragment = new SavingContentInfoDialogFragment();
        // Uses commitAllowingStateLoss because this runs from a delayed post that can fire after
        // the state has been saved.
        getSupportFragmentManager().beginTransaction()
           .add(dialogFragment, SavingContentInfoDialogFragment.class.getName())
           .commitAllowingStateLoss();
    }

    @Override
    public void onSaveChecked(final boolean doNotShowAgain)
    {
        // Only a checked box is stored; an unchecked box leaves the setting as it was.
        if (doNotShowAgain)
        {
            settings.setShowSavingContentInfoDialog(false);
        }
    }

    @Override
    public void onDialogDismissed()
    {
        startVideo();
    }

    private void onMenuClick(final View v)
    {
        binding.drawerLayout.openDrawer(Gravity.START);
    }

    private void loadMedia(final boolean resume)
    {
        // onStart passes false and onResume passes true, so each return to the foreground sets the
        // media up twice and only the second pass starts playback.
        switch (mediaType)
        {
        case VIDEO:
            loadVideo(mediaUri);
            break;

        case IMAGE:
            loadImage(mediaUri);
            break;
        }

        // Playback waits while the saving prompt is attached, so the video stays paused beneath
        // it.
        if (mediaType == MediaType.VIDEO && resume && !hasDialogFragment()) { startVideo(); }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        updateExportButton();
        // The banner and the rewarded ad follow the activity lifecycle: paused in onPause and
        // resumed here.
        adView.resume();
        rewardedAd.resume(this);
        loadMedia(true);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        adView.pause();
        rewardedAd.pause(this);
        binding.imageLoadingProgressBar.setVisibility(View.GONE);
        binding.videoView.pause();

        // Dismissing here keeps the dialog from outliving the visible activity, and clearing the
        // reference marks that none is showing.
        if (deleteDialog != null && deleteDialog.isShowing())
        {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        stopVideo();
        adView.destroy();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putParcelable(SS_URI, mediaUri);
        outState.putParcelable(SS_URI_UNMARKED, unmarkedUri);
        outState.putSerializable(SS_START_FOR, mediaType);

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        loadMedia(false);
    }

    private void onExportClick(final View view)
    {
        showAdThenExport();
    }

    private void onShareClick(final View v)
    {
        shareMedia(mediaType, mediaUri);
    }

    private void onDeleteClick(final View view)
    {
        showDeleteDialog();
    }

    private void onCloseClick(final View view)
    {
        finish();
    }

    private void onDeleteConfirmed(final DialogInterface dlg, final int which)
    {
        // The file is deleted through the URI's path, then a scan broadcast for the same URI lets
        // the media store notice the removal; the activity finishes even when deletion failed and
        // a toast was shown.
        deleteMediaFile(mediaUri.getPath());
        final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediaUri);
        sendBroadcast(mediaScanIntent);
        finish();
    }

    private static void onDeleteCancelled(final DialogInterface dlg, final int which)
    {
    }

    private boolean onVideoError(final Uri source, final MediaPlayer mp, final int what, final int extra)
    {
        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own; the activity then closes.
        showLongToast(R.string.error_playing_video);
        Timber.e("videoView.onError - source: %s", source.toString());
        Timber.e("videoView.onError - what: %s, extra: %s", what, extra);
        finish();
        return true;
    }

    /**
     * Only called while unmarkedUri is set, which is when the export button is visible. The order
     * matters: switch mediaUri to the "_unmarked" path, write there from unmarkedUri, then, once
     * written, delete and rescan the old path.
     */
    private void stripMetadata(final ErrorCallback<Throwable> callback)
    {
        // Kept so that onMetadataStripped can restore it on failure or process the old file on
        // success.
        final Uri markedUri = mediaUri;
        mediaUri = Uri.parse(UiUtils.appendSuffix(mediaUri.toString(), "_unmarked"));

        // The copy is written from unmarkedUri's file to the new mediaUri path.
        UiUtils.removeMetadata(unmarkedUri.getPath(),
                mediaUri.getPath(),
                throwable -> onMetadataStripped(callback, markedUri, throwable));
    }

    private void onMetadataStripped(final ErrorCallback<Throwable> callback, final Uri markedUri, final Throwable e)
    {
        // On error the marked file and the unmarked copy stay, and so does the export button.
        if (e != null)
        {
            mediaUri = markedUri;
        }
        else
        {
            // On success the old path goes to prepareOutputFile and is rescanned, and unmarkedUri
            // is cleared so export is no longer offered.
            UiUtils.prepareOutputFile(markedUri.getPath());
            final Intent scanIntent1 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, markedUri);
            sendBroadcast(scanIntent1);
            unmarkedUri = null;
        }
        // Rescans whichever mediaUri is now current: the unmarked copy on success, or the restored
        // marked file on error.
        final Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediaUri);
        sendBroadcast(scanIntent);

        // The result is delivered on the UI thread because onStripResult updates views and may
        // load media.
        runOnUiThread(() -> acceptError(callback, e));
    }

    private static void acceptError(final ErrorCallback<Throwable> callback, final Throwable error)
    {
        callback.accept(error);
    }

    private void loadVideo(final Uri source)
    {
        final VideoView videoView = binding.videoView;

        final MediaController mediaController = new MediaController(this);
        mediaController.setMediaPlayer(videoView);
        videoView.setVideoURI(source);

        // The listener captures source so the logged error names the file that failed.
        videoView.setOnErrorListener(
                (mp, what, extra) -> PreviewActivity.this.onVideoError(source, mp, what, extra));
        videoView.seekTo(1);
        // Looping can only be set once the MediaPlayer exists, which is when the prepared callback
        // fires.
        videoView.setOnPreparedListener(PreviewActivity::loopVideo);
    }

    private static void loopVideo(final MediaPlayer player)
    {
        player.setLooping(true);
    }

    private void loadImage(final Uri source)
    {

        final ImageView imageView = binding.imageView;

        // Waits for the next pre-draw so the image view has its laid-out size, and removes the
        // listener first so it fires only once; that width and height are the size requested from
        // ImageLoader.
        imageView.getViewTreeObserver()
                 .addOnPreDrawListener(
                         new ViewTreeObserver.OnPreDrawListener()
                         {
                             @Override
                             public boolean onPreDraw()
                             {
                                 imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                                 final int reqWidth = imageView.getWidth();
                                 final int reqHeight = imageView.getHeight();

                                 // The spinner stays up until either onLoaded or onError hides it.
                                 binding.imageLoadingProgressBar.setVisibility(View.VISIBLE);
                                 ImageLoader.loadBitmap(PreviewActivity.this,
                                         source,
                                         reqWidth,
                                         reqHeight,
                                         new ImageLoadCallback()
                                         {
                                             @Override
                                             public void onLoaded(final Bitmap bitmap,
                                                                  final ImageInfo sourceInfo,
                                                                  final String mimeType)
                                             {
                                                 binding.imageLoadingProgressBar.setVisibility(View.GONE);
                                                 imageView.setImageBitmap(bitmap);
                                             }

                                             @Override
                                             public void onError(final Exception exception)
                                             {
                                                 binding.imageLoadingProgressBar.setVisibility(View.GONE);
                                                 Timber.e(exception, null);
                                                 showLongToast("Couldn't open image");
                                             }
                                         });
                                 return true;
                             }
                         });

    }

    private void showDeleteDialog()
    {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                R.style.DefaultAlertDialog));

        // The word fills the confirmation string's placeholder, and any type other than video is
        // called a photo.
        final String type = mediaType == MediaType.VIDEO ? "video" : "photo";
        deleteDialog = dialogBuilder.setMessage(getString(R.string.delete_file_confirmation,
                                               type))
                                          .setNegativeButton(R.string.delete_file_negative_button_text,
                                              PreviewActivity::onDeleteCancelled)
                                          .setPositiveButton(R.string.delete_file_positive_button_text,
                                              this::onDeleteConfirmed)
                                          .create();
        deleteDialog.show();
    }


    private void deleteMediaFile(final String filePath)
    {
        final File file = filePath != null ? new File(filePath) : null;
        boolean success = false;

        // A null path, a missing file and a failed delete all end in the same error toast; success
        // is only logged.
        if (file != null && file.exists() && file.delete())
        {
            success = true;
            Log.w(TAG, file.getPath() + " was successfully deleted");
        }

        if (!success)
        {
            showLongToast(R.string.error_deleting_file);
        }
    }

    private void shareMedia(final MediaType mediaType, final Uri uri)
    {
        final File mediaFile = new File(uri.getPath());
        // Receivers get a content URI from the FileProvider with this authority rather than the
        // file path.
        final Uri contentUri = FileProvider.getUriForFile(this, "com.lordaren.moments.provider", mediaFile);

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        final MimeTypeMap mime = MimeTypeMap.getSingleton();

        // The type comes from the file name's extension: "clip.mp4" gives "mp4" and then
        // "video/mp4", and an unknown extension falls back to a wildcard chosen by media type.
        String mimeType = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(mediaFile.getName()));
        if (mimeType == null)
        {
            // default value
            mimeType = mediaType == MediaType.IMAGE ? "image/*" : "video/*";
        }

        shareIntent.setType(mimeType);
        // Grants the chosen app read access to the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        startActivity(Intent.createChooser(shareIntent, "Share:"));
    }
}
