/*
 * Shows a horizontal list of scenes whose positions match the indexes of SCENES, so a tapped row's
 * position is the scene index the host receives. The host implements OnSceneSelectedListener and
 * builds the renderer with createScene. The initial selection arrives through the fragment
 * arguments, and setEnabled gates taps. Selection lives in the AvatarViewModel items, and select
 * rewrites it for every row.
 */
package com.lordaren.moments.presentation.capture;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordaren.moments.R;
import com.lordaren.moments.binding.MaxHeightRecyclerBindingBase;
import com.lordaren.moments.presentation.base.BaseFragment;
import com.lordaren.moments.presentation.scene.SceneController;
import com.lordaren.moments.presentation.scene.avatar.AvatarViewModel;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

/**
 * The scene carousel in the capture screen's fragmentContainer. A tap selects the scene and tells
 * the host, which hands a new instance of it to the render thread.
 */
public class SceneListFragment extends BaseFragment {

  /**
   * Bundle key for the index that newInstance records and onViewCreated reads back to mark the
   * starting selection.
   */
  private static final String ARG_SELECTED = "ARG_SELECTED";

  /**
   * Index 0 is "no scene"; the effect scenes follow in the order of their numbers (f1, f2, ...).
   */
  private static final List<Supplier<SceneController>> SCENES = Arrays.asList(
      NoSceneRenderer::new,
      com.lordaren.moments.presentation.particles.ParticleLayer::new,
      com.lordaren.moments.presentation.effect.sparkle.MomentsEffectView::new,
      com.lordaren.moments.presentation.effect.stencil.sprite.StencilSpriteScene::new,
      com.lordaren.moments.presentation.petals.PetalRenderer::new,
      com.lordaren.moments.presentation.effects.particles.ParticleEffectScene::new,
      com.lordaren.moments.presentation.effect.sparkle2.SparkleEffect::new,
      com.lordaren.moments.presentation.petal2.PetalRenderer::new,
      com.lordaren.moments.presentation.animation2.StencilScene::new,
      com.lordaren.moments.presentation.sparkle2.SparkleEffect::new,
      com.lordaren.moments.presentation.animation.StencilScene::new,
      com.lordaren.moments.presentation.bird.BirdScene::new,
      com.lordaren.moments.presentation.petal.PetalEffect::new,
      com.lordaren.moments.presentation.stencil.StencilFrameRenderer::new,
      com.lordaren.moments.presentation.birds.BirdsScene::new,
      com.lordaren.moments.presentation.leaves.LeavesScene::new,
      com.lordaren.moments.presentation.santa.flight.SantaScene::new,
      com.lordaren.moments.presentation.particle.StencilOverlayRenderer::new,
      com.lordaren.moments.presentation.sparkle.SparkleEffect::new,
      com.lordaren.moments.presentation.effects.StencilScene::new,
      com.lordaren.moments.presentation.effect.StencilScene::new);

  /**
   * Holds one thumbnail per effect scene, with no entry for "no scene", so its length must stay
   * SCENES.size() - 1. SCENES has 21 entries and this array has 20, and scene i uses THUMBNAILS[i
   * - 1].
   */
  private static final int[] THUMBNAILS = {
      R.drawable.scene_thumb_1, R.drawable.scene_thumb_2, R.drawable.scene_thumb_3,
      R.drawable.scene_thumb_4, R.drawable.scene_thumb_5, R.drawable.scene_thumb_6,
      R.drawable.scene_thumb_7, R.drawable.scene_thumb_8, R.drawable.scene_thumb_9,
      R.drawable.scene_thumb_10, R.drawable.scene_thumb_11, R.drawable.scene_thumb_12,
      R.drawable.scene_thumb_13, R.drawable.scene_thumb_14, R.drawable.scene_thumb_15,
      R.drawable.scene_thumb_16, R.drawable.scene_thumb_17, R.drawable.scene_thumb_18,
      R.drawable.scene_thumb_19, R.drawable.scene_thumb_20};

  /**
   * Created in onViewCreated, so it is null until the view exists.
   */
  private SceneListAdapter adapter;
  /**
   * The host activity, set when the fragment attaches.
   */
  private OnSceneSelectedListener listener;
  /**
   * Starts true, so taps work until the host calls setEnabled(false).
   */
  private boolean enabled = true;

  /**
   * Keeps the selection in the arguments so it survives the fragment being recreated by the
   * system.
   */
  public static SceneListFragment newInstance(int selectedIndex) {
    Bundle args = new Bundle();
    args.putInt(ARG_SELECTED, selectedIndex);
    SceneListFragment fragment = new SceneListFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Calls the supplier, so each call returns a new renderer instance and no instance is shared. An
   * index outside 0 to 20 throws IndexOutOfBoundsException.
   */
  static SceneController createScene(int index) {
    return SCENES.get(index).get();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host context must implement OnSceneSelectedListener, otherwise this cast throws
    // ClassCastException when the fragment attaches.
    listener = (OnSceneSelectedListener) context;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.scene_list_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Binds the inflated scene_list_fragment layout to get its recyclerView.
    MaxHeightRecyclerBindingBase binding = DataBindingUtil.bind(view);

    // Adds exactly SCENES.size() items, which select relies on when it walks the adapter by that
    // count.
    adapter = new SceneListAdapter(this::onSceneClick);
    for (int i = 0; i < SCENES.size(); i++) {
      // "no scene" shows its own image from no_scene_list_item.
      adapter.add(new AvatarViewModel(i == 0 ? 0 : THUMBNAILS[i - 1]));
    }
    // Marks the saved index before the adapter is attached, so the first layout already shows it.
    // An index outside the list leaves every row unselected.
    select(getArguments().getInt(ARG_SELECTED));

    // A horizontal layout, laid out left to right, is what makes the list a carousel.
    binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    binding.recyclerView.setAdapter(adapter);
  }

  /**
   * Follows the model's sceneCarouselEnabled: taps are ignored while it is false.
   */
  void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  private void onSceneClick(AvatarViewModel item) {
    if (!enabled) {
      return;
    }
    // The tapped item's position in the adapter is the scene index, because items were added in
    // SCENES order.
    int index = adapter.indexOf(item);
    // Updates the highlight before notifying the host, so the list already shows the choice when
    // the host reacts.
    select(index);
    listener.onSceneSelected(index);
  }

  /**
   * Clears every other row and marks only index. For example, select(3) leaves row 3 selected and
   * rows 0 to 2 and 4 to 20 cleared.
   */
  private void select(int index) {
    for (int i = 0; i < SCENES.size(); i++) {
      adapter.getItem(i).setSelected(i == index);
    }
  }

  /**
   * Receives indexes from 0, meaning "no scene", up to SCENES.size() - 1, ready to pass to
   * createScene.
   */
  public interface OnSceneSelectedListener {
    void onSceneSelected(int index);
  }
}
