/*
 * Maps inflated Android layouts to the generated binding classes used by the data binding library.
 * A layout resource id is first turned into a local index from 1 to 22 through layoutIds.
 * getDataBinder switches on that index, checks the root view's tag against the one string expected
 * for that layout, and either builds the matching binding or throws. getLayoutId works the other
 * way, from a root tag back to the layout id, through LayoutTags. layoutIds, the switch and
 * LayoutTags must list the same 22 layouts with the same tag strings, or one lookup will reject or
 * miss a layout the other accepts.
 */
package com.lordaren.moments;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.lordaren.moments.binding.AudioItemBinding;
import com.lordaren.moments.binding.AudioListBinding;
import com.lordaren.moments.binding.AudioPlayerBinding;
import com.lordaren.moments.binding.AudioPlayerLayoutBinding;
import com.lordaren.moments.binding.CheckableItemBinding;
import com.lordaren.moments.binding.CircleAvatarBinding;
import com.lordaren.moments.binding.DialogBinding;
import com.lordaren.moments.binding.DrawerThemeItemBinding;
import com.lordaren.moments.binding.DrawerVideoLengthItemBinding;
import com.lordaren.moments.binding.DrawerVideoQualityItemBinding;
import com.lordaren.moments.binding.DrawerVideoSoundItemBinding;
import com.lordaren.moments.binding.ItemListBinding;
import com.lordaren.moments.binding.IconItemBinding;
import com.lordaren.moments.binding.MainScreenBinding;
import com.lordaren.moments.binding.MaxHeightRecyclerBinding;
import com.lordaren.moments.binding.MediaPreviewBinding;
import com.lordaren.moments.binding.NoSceneListItemBinding;
import com.lordaren.moments.binding.PlaceholderBinding;
import com.lordaren.moments.binding.PrivacyPolicyBinding;
import com.lordaren.moments.binding.TextItemBinding;
import com.lordaren.moments.binding.TitleBinding;
import com.lordaren.moments.binding.ToolbarBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state; every lookup reads only the static tables, so one instance can serve
 * every call.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Maps an R.layout id to a local index from 1 to 22, which is the case label in getDataBinder.
   * SparseIntArray.get returns 0 for a missing key and no index is 0, so 0 means the layout is not
   * one of these. The capacity of 22 matches the number of entries put in the static block.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(22);

  static {
    // An index added here needs a case in getDataBinder and a tag in LayoutTags, and no two
    // layouts may share an index.
    layoutIds.put(R.layout.audio_activity, 1);
    layoutIds.put(R.layout.audio_list_item, 2);
    layoutIds.put(R.layout.audio_player_large_fragment, 3);
    layoutIds.put(R.layout.audio_player_small_fragment, 4);
    layoutIds.put(R.layout.capture_activity, 5);
    layoutIds.put(R.layout.dialog_list_item, 6);
    layoutIds.put(R.layout.dialog_saving_content_info, 7);
    layoutIds.put(R.layout.drawer_dialog, 8);
    layoutIds.put(R.layout.drawer_divider_item, 9);
    layoutIds.put(R.layout.drawer_fragment, 10);
    layoutIds.put(R.layout.drawer_link_item, 11);
    layoutIds.put(R.layout.drawer_section_item, 12);
    layoutIds.put(R.layout.drawer_simple_item, 13);
    layoutIds.put(R.layout.drawer_theme_item, 14);
    layoutIds.put(R.layout.drawer_video_length_item, 15);
    layoutIds.put(R.layout.drawer_video_quality_item, 16);
    layoutIds.put(R.layout.drawer_video_sound_item, 17);
    layoutIds.put(R.layout.no_scene_list_item, 18);
    layoutIds.put(R.layout.preview_activity, 19);
    layoutIds.put(R.layout.scene_list_fragment, 20);
    layoutIds.put(R.layout.scene_list_item, 21);
    layoutIds.put(R.layout.toolbar, 22);
  }

  /**
   * Resolves a root view tag such as "layout/toolbar_0" to R.layout.toolbar. A null tag or any tag
   * missing from LayoutTags, for example "layout/toolbar_1", returns 0, so callers can treat 0 as
   * no match.
   */
  @Override
  public int getLayoutId(String tag) {
    // Answering a null tag here means LayoutTags is not loaded for an untagged view.
    if (tag == null) {
      return 0;
    }
    // The map holds boxed Integers, so a miss returns null and is turned into 0 here; unboxing it
    // directly would throw NullPointerException.
    Integer tmpVal = LayoutTags.tagToLayoutId.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Builds the binding for a layout with a single root view. It returns null when layoutId is not
   * one of these 22 layouts. For a known layout, a root with no tag throws RuntimeException, and
   * any tag other than the one expected string throws IllegalArgumentException naming the tag
   * received. Example: R.layout.toolbar gives index 22, and a root tagged "layout/toolbar_0"
   * yields a new ToolbarBinding.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // This is 0 for an unknown layoutId because SparseIntArray.get defaults to 0.
    int localizedLayoutId = layoutIds.get(layoutId);
    ViewDataBinding binding = null;
    // Unknown layouts skip every tag check, so an untagged view of another layout falls through to
    // the null return.
    if(localizedLayoutId > 0) {
      // The tag is compared with a String through equals, so a tag that is not a String never
      // matches and ends in IllegalArgumentException.
      Object tag = view.getTag();
      if(tag == null) throw new java.lang.RuntimeException("view must have a tag");
      // Every case either returns a new binding or throws, so none falls through to the next case.
      switch(localizedLayoutId) {
        case  1: {
          // This string is the key that LayoutTags maps back to R.layout.audio_activity, and the
          // two must change together.
          if ("layout/audio_activity_0".equals(tag)) {
            return new AudioListBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for audio_activity is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/audio_list_item_0".equals(tag)) {
            return new AudioItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for audio_list_item is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/audio_player_large_fragment_0".equals(tag)) {
            return new AudioPlayerBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for audio_player_large_fragment is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/audio_player_small_fragment_0".equals(tag)) {
            return new AudioPlayerLayoutBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for audio_player_small_fragment is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/capture_activity_0".equals(tag)) {
            return new MainScreenBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for capture_activity is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/dialog_list_item_0".equals(tag)) {
            return new CheckableItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_list_item is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/dialog_saving_content_info_0".equals(tag)) {
            return new DialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_saving_content_info is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/drawer_dialog_0".equals(tag)) {
            return new ItemListBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for drawer_dialog is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/drawer_divider_item_0".equals(tag)) {
            return new PlaceholderBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for drawer_divider_item is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/drawer_fragment_0".equals(tag)) {
            return new PrivacyPolicyBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for drawer_fragment is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/drawer_link_item_0".equals(tag)) {
            return new TitleBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for drawer_link_item is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/drawer_section_item_0".equals(tag)) {
            return new TextItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for drawer_section_item is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout/drawer_simple_item_0".equals(tag)) {
            return new IconItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for drawer_simple_item is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/drawer_theme_item_0".equals(tag)) {
            return new DrawerThemeItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for drawer_theme_item is invalid. Received: " + tag);
        }
        case  15: {
          if ("layout/drawer_video_length_item_0".equals(tag)) {
            return new DrawerVideoLengthItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for drawer_video_length_item is invalid. Received: " + tag);
        }
        case  16: {
          if ("layout/drawer_video_quality_item_0".equals(tag)) {
            return new DrawerVideoQualityItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for drawer_video_quality_item is invalid. Received: " + tag);
        }
        case  17: {
          if ("layout/drawer_video_sound_item_0".equals(tag)) {
            return new DrawerVideoSoundItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for drawer_video_sound_item is invalid. Received: " + tag);
        }
        case  18: {
          if ("layout/no_scene_list_item_0".equals(tag)) {
            return new NoSceneListItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for no_scene_list_item is invalid. Received: " + tag);
        }
        case  19: {
          if ("layout/preview_activity_0".equals(tag)) {
            return new MediaPreviewBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for preview_activity is invalid. Received: " + tag);
        }
        case  20: {
          if ("layout/scene_list_fragment_0".equals(tag)) {
            return new MaxHeightRecyclerBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for scene_list_fragment is invalid. Received: " + tag);
        }
        case  21: {
          if ("layout/scene_list_item_0".equals(tag)) {
            return new CircleAvatarBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for scene_list_item is invalid. Received: " + tag);
        }
        // Index 22 is the highest in use. A new layout would take 23 both here and in layoutIds.
        case  22: {
          if ("layout/toolbar_0".equals(tag)) {
            return new ToolbarBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for toolbar is invalid. Received: " + tag);
        }
      }
    }
    // Execution reaches this line only for an unknown layout, because every known index returns or
    // throws inside the switch, so binding is still null here.
    return binding;
  }

  /**
   * Handles layouts whose content has several root views. A null or empty array returns null. For
   * a known layout the first view must still carry a tag, or RuntimeException is thrown, and the
   * method then returns null; no layout here is built from an array of roots.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // The length check keeps views[0] below from throwing on an empty array.
    if(views == null || views.length == 0) return null;
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the tag of the first root is read; the other views are not examined.
      Object tag = views[0].getTag();
      if(tag == null) throw new java.lang.RuntimeException("view must have a tag");
    }
    return null;
  }

  /**
   * No BR class is kept: the bindings use the variable and field ids as plain numbers.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }

  /**
   * Lists other mappers to consult besides this one. The single entry is the data binding
   * library's base-adapters mapper, and the list is sized to hold exactly that one.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Java loads a nested class and runs its static block only on first use. The tag table is
   * therefore built the first time getLayoutId receives a non-null tag, not when the outer class
   * loads.
   */
  private static class LayoutTags {
    /**
     * Keys are the root tags checked in getDataBinder, and values are the R.layout ids that are
     * also keys of layoutIds.
     */
    static final HashMap<String, Integer> tagToLayoutId = new HashMap<String, Integer>(22);
    static {
      // Each tag is "layout/", then the layout name, then "_0", the same string the matching case
      // in getDataBinder compares against. A typo in either place makes getLayoutId and
      // getDataBinder disagree.
      tagToLayoutId.put("layout/audio_activity_0", R.layout.audio_activity);
      tagToLayoutId.put("layout/audio_list_item_0", R.layout.audio_list_item);
      tagToLayoutId.put("layout/audio_player_large_fragment_0", R.layout.audio_player_large_fragment);
      tagToLayoutId.put("layout/audio_player_small_fragment_0", R.layout.audio_player_small_fragment);
      tagToLayoutId.put("layout/capture_activity_0", R.layout.capture_activity);
      tagToLayoutId.put("layout/dialog_list_item_0", R.layout.dialog_list_item);
      tagToLayoutId.put("layout/dialog_saving_content_info_0", R.layout.dialog_saving_content_info);
      tagToLayoutId.put("layout/drawer_dialog_0", R.layout.drawer_dialog);
      tagToLayoutId.put("layout/drawer_divider_item_0", R.layout.drawer_divider_item);
      tagToLayoutId.put("layout/drawer_fragment_0", R.layout.drawer_fragment);
      tagToLayoutId.put("layout/drawer_link_item_0", R.layout.drawer_link_item);
      tagToLayoutId.put("layout/drawer_section_item_0", R.layout.drawer_section_item);
      tagToLayoutId.put("layout/drawer_simple_item_0", R.layout.drawer_simple_item);
      tagToLayoutId.put("layout/drawer_theme_item_0", R.layout.drawer_theme_item);
      tagToLayoutId.put("layout/drawer_video_length_item_0", R.layout.drawer_video_length_item);
      tagToLayoutId.put("layout/drawer_video_quality_item_0", R.layout.drawer_video_quality_item);
      tagToLayoutId.put("layout/drawer_video_sound_item_0", R.layout.drawer_video_sound_item);
      tagToLayoutId.put("layout/no_scene_list_item_0", R.layout.no_scene_list_item);
      tagToLayoutId.put("layout/preview_activity_0", R.layout.preview_activity);
      tagToLayoutId.put("layout/scene_list_fragment_0", R.layout.scene_list_fragment);
      tagToLayoutId.put("layout/scene_list_item_0", R.layout.scene_list_item);
      tagToLayoutId.put("layout/toolbar_0", R.layout.toolbar);
    }
  }
}
