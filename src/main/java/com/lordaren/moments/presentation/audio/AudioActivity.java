/*
 * Lets the user pick an audio track and returns its file path to the caller as the "path" extra
 * with RESULT_OK. onCreate first uses sessionState and a rewarded ad to decide whether the screen
 * may open, then binds the layout, and initViews sets up a banner, the toolbar, the click
 * subscription for the external picker and the track list. Tracks come from a MediaStore query
 * that runs on an io thread inside an Observable; loadAudioFiles feeds that Observable's emitter
 * through TrackCallback. Items reach the adapter on the main thread and are sorted when loading
 * completes. Tapping a row and returning from the system picker both end in returnSelectedPath,
 * which finishes the activity.
 */
package com.lordaren.moments.presentation.audio;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.WindowManager;

import io.reactivex.ObservableEmitter;

import com.lordaren.moments.R;
import com.lordaren.moments.binding.RecyclerLayoutBinding;
import com.lordaren.moments.presentation.audio.list.AudioItem;
import com.lordaren.moments.presentation.audio.list.AudioListAdapter;
import com.lordaren.moments.presentation.base.BaseActivity;
import com.lordaren.moments.presentation.core.App;
import com.lordaren.moments.presentation.core.SessionState;
import com.lordaren.moments.presentation.media.UiUtils;
import com.lordaren.moments.presentation.utils.FileUtils;
import com.lordaren.moments.presentation.recyclerview.DisableableLayoutManager;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AudioActivity extends BaseActivity{

    /**
     * Set in onCreate by DataBindingUtil; every setup method reads views through it, so initViews
     * must run after setContentView.
     */
    private RecyclerLayoutBinding binding;

    /**
     * Created in setupTrackList with an empty list, filled one item at a time by the observer and
     * sorted once when loading completes.
     */
    AudioListAdapter adapter;
    /**
     * Package-private so that AudioActivity_MembersInjector can assign it during
     * AndroidInjection.inject in onCreate.
     */
    SessionState sessionState;

    /**
     * Holds only the picker click subscription; a new composite is built in initDisposables and
     * disposed in onPause.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;
    /**
     * Kept apart from disposables so that pausing does not stop loading; it is disposed only in
     * onDestroy.
     */
    private io.reactivex.disposables.Disposable trackLoading;
    private com.google.android.gms.ads.AdView adView;
    /**
     * Taken from App in onCreate and shown only when an audio ad is due and it has already loaded.
     */
    private com.google.android.gms.ads.reward.RewardedVideoAd rewardedAd;

    /**
     * Each accepted track is sent through emitter.onNext(item), and completion through emitter.onComplete().
     */
    private void emitTracks(ObservableEmitter emitter) {
        // Observable.create calls this on the subscribing thread, so the whole synchronous cursor
        // walk runs on the io scheduler chosen in setupTrackList, and RxJava routes an exception
        // thrown here to onError.
        loadAudioFiles(new TrackCallback() {
            @Override
            public void onTrackLoaded(AudioItem item) {
                emitter.onNext(item);
            }

            @Override
            public void onLoadComplete() {
                emitter.onComplete();
            }
        });
    }

    /**
     * Reports each usable external audio row to callback in provider order, then calls
     * onLoadComplete once, after the cursor is closed.
     */
    private void loadAudioFiles(TrackCallback callback) {
        ContentResolver contentResolver = getContentResolver();
        // With a null projection, selection and sort order, the query returns every column of
        // every external audio row; ordering is left to adapter.sortItems.
        Cursor cursor = contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            null,
            null,
            null,
            null
        );

        try {
            // When the cursor is null or empty, the loop is skipped and only onLoadComplete is
            // sent, which then hides the empty list.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The column indexes are looked up again on every row, although they are the
                    // same for all rows of one cursor.
                    int idAlbum = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                    int idName = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                    int idPath = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);

                    int albumId = cursor.getInt(idAlbum);
                    String currentPath =  cursor.getString(idPath);
                    String currentName = cursor.getString(idName);

                    // A missing title becomes "unknown title", and a present one loses surrounding
                    // whitespace, so " Song " is listed as "Song".
                    if (currentName == null) {
                        currentName = "unknown title";
                    } else {
                       currentName = currentName.trim();
                    }

                    // A row without a file path is dropped without any report.
                    if (currentPath != null) {
                        Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
                        // A row is kept only when its path contains "mp3" anywhere, e.g.
                        // "/Music/a.mp3", and isCorrupt returns false. Because of the
                        // short-circuit ||, isCorrupt opens only files whose path passes the text
                        // check.
                        if (!currentPath.contains("mp3") || isCorrupt(currentPath)) {

                        } else {
                            // Runs on the io thread; the emitter passes the item on, and the
                            // observer adds it to the adapter on the main thread.
                            callback.onTrackLoaded(new AudioItem(currentPath, currentName, uri));
                        }
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only when no exception escaped the loop; the cursor has already been closed by
        // then.
        callback.onLoadComplete();
    }

    /**
     * Row tap handler given to the adapter; the tapped track's path is returned at once.
     */
    private void selectTrack(AudioItem item) {
        returnSelectedPath(item.path);
    }

    /**
     * The argument is the click event from RxView and is not used; the result comes back under
     * request code 111.
     */
    private void openFilePicker(Object item) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The picker offers only MPEG audio, in line with the "mp3" filter applied to the
        // MediaStore list.
        intent.setType("audio/mpeg");

        startActivityForResult(intent, 111);
    }

    // A file whose metadata cannot be read is treated as corrupt
    private boolean isCorrupt(String path) {
        // Any exception from setDataSource, extractMetadata or release makes the method return
        // true. The duration value is discarded; only whether it can be read matters.
        try{
            MediaMetadataRetriever metaRetriever= new MediaMetadataRetriever();
            try {
                metaRetriever.setDataSource(path);
                metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } finally {
                // Runs in finally so that the retriever is released even when reading the file
                // throws.
                metaRetriever.release();
            }
            return false;
        } catch (Exception ex){
            return true;
        }
    }

    /**
     * The caller reads "path" from the result intent; a null path from the picker is still
     * returned with RESULT_OK.
     */
    private void returnSelectedPath(String path) {
        Intent intent = new Intent();
        intent.putExtra("path", path);
        setResult(RESULT_OK, intent);

        // Finishing at once means that the first selection wins and no later tap is handled.
        finish();
    }

    private void initViews() {
        setupAd();
        setupToolbar();
        initDisposables();
        setupTrackList();
    }

    private void setupAd() {
        // The banner is created in code, so it needs a generated id before any constraint can
        // refer to it.
        adView = new com.google.android.gms.ads.AdView(this);
        adView.setId(View.generateViewId());
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        binding.constraintContainer.addView(adView);

        // Banner sits at the bottom of the container, below the "choose from another app" text
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(binding.constraintContainer);
        constraintSet.centerHorizontally(adView.getId(), ConstraintSet.PARENT_ID);
        // The gap between the "choose from another app" text and the banner, converted from 5 dp
        // to pixels.
        int adMargin = UiUtils.dpToPx(this, 5);
        constraintSet.connect(adView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        // The text loses its own bottom constraint, so the banner's top link decides the spacing
        // below it.
        constraintSet.clear(binding.chooseFromAnotherApp.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(adView.getId(), ConstraintSet.TOP, binding.chooseFromAnotherApp.getId(), ConstraintSet.BOTTOM, adMargin);

        // A bias of 1.0 pushes the banner to the lower end of its range between the text and the
        // parent bottom.
        constraintSet.setVerticalBias(adView.getId(), 1.0F);
        constraintSet.applyTo(binding.constraintContainer);

        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void setupToolbar() {
        setSupportActionBar(binding.includedToolbar.toolbar);
        setHomeButtonEnabled(false);

        binding.includedToolbar.toolbar.setTitle("Music");
    }

    /**
     * A new composite is created on each call, because onPause disposes the previous one. onResume
     * calls this again so that clicks on "choose from another app" keep working.
     */
    private void initDisposables() {
        disposables = new io.reactivex.disposables.CompositeDisposable();

        observeFilePickClicks();
    }

    /**
     * throttleFirst lets the first click through and ignores clicks for the next second, so a
     * double tap opens a single picker.
     */
    private void observeFilePickClicks() {
        disposables.add(
                com.jakewharton.rxbinding2.view.RxView.clicks(binding.chooseFromAnotherApp)
                        .throttleFirst(1000, TimeUnit.MILLISECONDS)
                        .subscribe(this::openFilePicker)
        );
    }

    @SuppressLint("CheckResult")
    private void setupTrackList() {
        adapter = new AudioListAdapter(new ArrayList(), this::selectTrack);
        // The spinner stays visible until the observer receives either onComplete or onError.
        binding.includedToolbar.toolbarProgressBar.setVisibility(View.VISIBLE);

        // Typed as Object because emitTracks takes a raw emitter; onNext casts each item back to
        // AudioItem.
        io.reactivex.Observable<Object> observable = io.reactivex.Observable.create(this::emitTracks);

        // subscribeOn runs the query on an io thread, and observeOn delivers the items and the end
        // events on the main thread, where the adapter may be changed.
        trackLoading =
            observable
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<Object>() {
                    @Override
                    public void onNext(Object item) {
                        addTrack((AudioItem) item);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On failure the spinner hides, while tracks that arrived before the error
                        // stay in the list.
                        binding.includedToolbar.toolbarProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                        // Sorting runs once, after every item has been appended in provider order.
                        adapter.sortItems();
                        // An empty result hides the RecyclerView instead of showing an empty list.
                        if (adapter.getItemCount() == 0) {
                            binding.recyclerView.setVisibility(View.GONE);
                        }
                        binding.includedToolbar.toolbarProgressBar.setVisibility(View.GONE);
                    }

                    public void addTrack(AudioItem item) {
                        adapter.addAudioItem(item);
                    }
                });

        DisableableLayoutManager layoutManager = new DisableableLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation acts like back, which BaseActivity ignores while finishing.
        onBackPressed();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 111 that carries an intent is handled; a
        // cancelled picker leaves this list open.
        if (requestCode == 111 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            // A result without a URI gives a null path, which is still passed on to the caller.
            String pickedPath = uri != null ? FileUtils.getPathFromUri(this, uri) : null;
            returnSelectedPath(pickedPath);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        dagger.android.AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        // Read from App again on every onCreate, so the state of the shared ad is checked at each
        // opening.
        rewardedAd = App.getInstance().getSecondaryRewardedAd();
        // AudioActivity_MembersInjector assigns sessionState; it must have run before the check
        // below, or sessionState is null.

        // While an ad is due, the screen stays open only when rewardedAd.isLoaded() is true. Otherwise a
        // toast appears, chosen by network availability, and the activity finishes.
        if (sessionState.isAudioAdDue()) {
            if (rewardedAd.isLoaded()) {
                rewardedAd.show();
                rewardedAd.setRewardedVideoAdListener(new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoAdLoaded() {}

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {}

                    @Override
                    public void onRewardedVideoAdOpened() {}

                    @Override
                    public void onRewardedVideoStarted() {}

                    @Override
                    public void onRewardedVideoAdClosed() {
                        // The next secondary rewarded ad is requested whenever the ad closes. The
                        // screen then closes only if the ad is still due.
                        App.getInstance().loadSecondaryRewardedAd();

                        if (sessionState.isAudioAdDue()) {
                            finish();
                        }
                    }

                    @Override
                    public void onRewarded(com.google.android.gms.ads.reward.RewardItem item) {
                        // Counted when the user earns the reward; onRewardedVideoAdClosed then
                        // checks isAudioAdDue again to decide whether to close.
                        sessionState.incrementAdAudioCount();
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {}

                    @Override
                    public void onRewardedVideoCompleted() {}
                });
            } else {
                showLongToast(
                    UiUtils.isNetworkAvailable(this) ?
                    R.string.notification_wait_loading :
                    R.string.error_check_internet_connection
                );
                // finish() does not end onCreate, so the layout and views below are still set up
                // before the activity closes.
                finish();
            }
        } else {
            // When no ad is due, each opening of the screen is counted instead.
            sessionState.incrementAdAudioCount();
        }

        // Clearing FLAG_FULLSCREEN keeps the status bar visible on this screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // binding exists only from here on, so nothing above this line may touch views.
        binding = android.databinding.DataBindingUtil.setContentView(this, R.layout.audio_activity);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adView is created by initViews, which runs on every path through onCreate, so it is set
        // here.
        adView.destroy();
        // Disposing stops the observer, so no tracks are delivered to the adapter after
        // destruction.
        trackLoading.dispose();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adView.pause();

        // The guard skips a composite that is already disposed; onResume then builds a new one.
        if (disposables != null && (!disposables.isDisposed())) {
            disposables.dispose();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
        initDisposables();
    }

    /**
     * Bridges the synchronous cursor walk to the Rx emitter: one onTrackLoaded for each kept row,
     * then a single onLoadComplete.
     */
    interface TrackCallback {
        void onTrackLoaded(AudioItem item);
        void onLoadComplete();
    }
}
