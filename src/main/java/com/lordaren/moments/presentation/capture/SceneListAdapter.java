/*
 * Supplies AvatarViewModel rows to the scene carousel. It uses the no-scene layout for position 0
 * and the scene layout for every later position, and it hands taps to the listener given at
 * construction.
 */
package com.lordaren.moments.presentation.capture;

import com.lordaren.moments.R;
import com.lordaren.moments.presentation.recyclerview.ClickableRecyclerAdapter;
import com.lordaren.moments.presentation.scene.avatar.AvatarViewModel;

/**
 * The scene list: "no scene" first, then one avatar per scene.
 */
class SceneListAdapter extends ClickableRecyclerAdapter<AvatarViewModel> {

  SceneListAdapter(OnItemClickListener<AvatarViewModel> listener) {
    super(listener);
  }

  @Override
  protected int getViewType(int position) {
    // The returned layout resource id serves as the view type, so the list holds two kinds of row.
    return position == 0 ? R.layout.no_scene_list_item : R.layout.scene_list_item;
  }
}
