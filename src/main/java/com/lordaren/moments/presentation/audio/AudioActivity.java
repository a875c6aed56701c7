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
import android.support.constraint.c_2;
import android.view.View;
import android.view.WindowManager;

import b.b.d_2;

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

    private RecyclerLayoutBinding binding;

    AudioListAdapter adapter;
    SessionState userManager;

    private b.b.b.a_2 disposables;
    private com.google.android.gms.ads.e_2 adView;
    private com.google.android.gms.ads.reward.b_2 rewardedAd;

    /**
     * Each accepted track is sent through emitter.a(item), and completion through emitter.a().
     */
    private void bindPresenter(d_2 emitter) {
        loadAudioFiles(new TrackCallback() {
            @Override
            public void onTrackLoaded(AudioItem item) {
                emitter.a(item);
            }

            @Override
            public void onLoadComplete() {
                emitter.a();
            }
        });
    }

    /**
     * Rows with a null path are skipped, and null titles become "unknown title". Completion is
     * signalled even when the query returns null or no rows.
     */
    private void loadAudioFiles(TrackCallback callback) {
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            null,
            null,
            null,
            null
        );

        if (cursor != null && cursor.moveToFirst()) {
            do {
                int idArtist = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
                int idName = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int idPath = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);

                int artistId = cursor.getInt(idArtist);
                String currentTmpPath =  cursor.getString(idPath);
                String currentName = cursor.getString(idName);

                if (currentName == null) {
                    currentName = "unknown title";
                } else {
                   currentName = currentName.trim();
                }

                if (currentTmpPath != null) {
                    Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), artistId);
                    // "mp3" is matched anywhere in the path, not only as the extension. Every
                    // remaining candidate is opened for metadata, so loading time grows with the
                    // library size.
                    if (!currentTmpPath.contains("mp3") || isCorrupt(currentTmpPath)) {

                    } else {
                        callback.onTrackLoaded(new AudioItem(currentTmpPath, currentName, uri));
                    }
                }
            } while (cursor.moveToNext());

            cursor.close();
        }
        callback.onLoadComplete();
    }

    private void selectTrack(AudioItem item) {
        returnSelectedPath(item.displayName);
    }

    private void openFilePicker(Object item) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("audio/mpeg");

        startActivityForResult(intent, 111);
    }

    // A file whose metadata cannot be read is treated as corrupt
    private boolean isCorrupt(String path) {
        try{
            MediaMetadataRetriever metaRetriever= new MediaMetadataRetriever();
            metaRetriever.setDataSource(path);
            metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return false;
        } catch (Exception ex){
            return true;
        }
    }

    /**
     * The result carries this string under "path". It can be null when a picked URI couldn't be
     * resolved.
     */
    private void returnSelectedPath(String path) {
        Intent intent = new Intent();
        intent.putExtra("path", path);
        setResult(RESULT_OK, intent);

        finish();
    }

    private void initViews() {
        setupAd();
        setupToolbar();
        initDisposables();
        setupTrackList();
    }

    private void setupAd() {
        adView = new com.google.android.gms.ads.e_2(this);
        adView.setId(View.generateViewId());
        adView.setAdSize(com.google.android.gms.ads.d_2.a);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        binding.constraintContainer.addView(adView);

        // Banner sits at the bottom of the container, below the title view
        c_2 constraintSet = new c_2();
        constraintSet.a(binding.constraintContainer);
        constraintSet.a(adView.getId(), 0);
        int adMargin = UiUtils.dpToPx(this, 5);
        constraintSet.a(adView.getId(), 4, 0, 4, 0);
        constraintSet.b(binding.titleView.getId(), 4);
        constraintSet.a(adView.getId(), 3, binding.titleView.getId(), 4, adMargin);

        constraintSet.a(adView.getId(), 1.0F);
        constraintSet.b(binding.constraintContainer);

        com.google.android.gms.ads.c_2 adRequest = new com.google.android.gms.ads.c_2.a_2().a();
        adView.a(adRequest);
    }

    private void setupToolbar() {
        a(binding.includedToolbar.toolbar);
        setHomeButtonEnabled(false);

        binding.includedToolbar.toolbar.setTitle("Music");
    }

    /**
     * A new composite is created on each call, because onPause disposes the previous one. onResume
     * calls this again so that title clicks keep working.
     */
    private void initDisposables() {
        disposables = new b.b.b.a_2();

        observeFilePickClicks();
    }

    private void observeFilePickClicks() {
        disposables.a(
                com.a.a.b.a_2.a(binding.titleView)
                        .a(1000, TimeUnit.MILLISECONDS)
                        .a((b.b.d.d_2<Object>) this::openFilePicker)
        );
    }

    @SuppressLint("CheckResult")
    private void setupTrackList() {
        adapter = new AudioListAdapter(new ArrayList(), this::selectTrack);
        binding.includedToolbar.progressBar.setVisibility(View.VISIBLE);

        b.b.c_2 observable = b.b.c_2.a((b.b.e_2<Object>) this::bindPresenter);

        disposables.a(
            observable
                .b(b.b.h.a_2.a())
                .a(b.b.a.b.a_2.a())
                .c(new b.b.f.a_2<Object>() {
                    @Override
                    public void a_(Object item) {
                        addTrack((AudioItem) item);
                    }

                    @Override
                    public void a(Throwable throwable) {
                        binding.includedToolbar.progressBar.setVisibility(View.GONE);
                    }

                    // Items are sorted once, after all tracks arrive. An empty result hides the
                    // list, and the progress bar is hidden on both completion and error.
                    @Override
                    public void a() {
                        adapter.sortItems();
                        if (adapter.getItemCount() == 0) {
                            binding.recyclerView.setVisibility(View.GONE);
                        }
                        binding.includedToolbar.progressBar.setVisibility(View.GONE);
                    }

                    public void addTrack(AudioItem item) {
                        adapter.addAudioItem(item);
                    }
                })
        );

        DisableableLayoutManager layoutManager = new DisableableLayoutManager(this, 1, false);

        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean h() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results with data are handled; a cancelled pick leaves this screen open.
        if (requestCode == 111 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            String pickedPath = uri != null ? FileUtils.getPathFromUri(this, uri) : null;
            returnSelectedPath(pickedPath);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        a.a.a_2.a(this);
        super.onCreate(savedInstanceState);
        rewardedAd = App.getInstance().getSecondaryRewardedAd();
        // AudioActivity_MembersInjector assigns userManager; it must have run before this line, or
        // sessionState is null.
        SessionState sessionState = userManager;

        // While processing, the screen stays open only when rewardedAd.a() is true. Otherwise a
        // toast appears, chosen by network availability, and the activity finishes.
        if (sessionState.isProcessing()) {
            if (rewardedAd.a()) {
                rewardedAd.b();
                rewardedAd.a(new com.google.android.gms.ads.reward.c_2() {
                    @Override
                    public void a() {}

                    @Override
                    public void a(int errorCode) {}

                    @Override
                    public void b() {}

                    @Override
                    public void c() {}

                    @Override
                    public void d() {
                        // The next secondary rewarded ad is requested whenever d() fires. The
                        // screen then closes only if the session is still processing.
                        App.getInstance().loadSecondaryRewardedAd();

                        if (userManager.isProcessing()) {
                            finish();
                        }
                    }

                    @Override
                    public void a(com.google.android.gms.ads.reward.a_2 item) {
                        userManager.resetScene();
                    }

                    @Override
                    public void e() {}

                    @Override
                    public void f() {}
                });
            } else {
                showLongToast(
                    UiUtils.isNetworkAvailable(this) ?
                    R.string.notification_wait_loading :
                    R.string.error_check_internet_connection
                );
                finish();
            }
        } else {
            userManager.resetScene();
        }

        // finish() does not return early, so the binding and views are still created, and the
        // lifecycle methods below rely on adView being set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        binding = (RecyclerLayoutBinding) android.databinding.e_2.a(this, R.layout.audio_activity);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adView.c();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adView.b();

        // Disposing on pause stops observing title clicks until onResume rebuilds the composite.
        b.b.b.a_2 disposable = disposables;
        if (disposable != null && (!disposable.b())) {
            disposables.c();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.a();
        initDisposables();
    }

    /**
     * Called synchronously on the thread running loadAudioFiles: once per accepted track, then
     * once on completion.
     */
    interface TrackCallback {
        void onTrackLoaded(AudioItem item);
        void onLoadComplete();
    }
}
