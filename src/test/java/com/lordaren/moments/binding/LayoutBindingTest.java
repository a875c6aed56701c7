/*
 * Inflates every layout of the app through DataBindingUtil and checks that it yields the expected
 * binding class with every view and nested binding field filled in. A table pairs each layout id
 * with its binding class; for each row the binding class is compared exactly, then the test walks
 * the binding's class chain up to ViewDataBinding and reflects over each declared field whose type
 * is a View or a ViewDataBinding. A themed context is used for inflation.
 */
package com.lordaren.moments.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.lordaren.moments.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutBindingTest {

  /** Each layout is inflated through the app's mapper into its binding, with every bound view found. */
  @Test
  public void everyLayoutInflatesIntoItsBindingWithItsViews() throws Exception {
    Object[][] layouts = {
        {R.layout.audio_activity, AudioListBinding.class},
        {R.layout.audio_list_item, AudioItemBinding.class},
        {R.layout.audio_player_large_fragment, AudioPlayerBinding.class},
        {R.layout.audio_player_small_fragment, AudioPlayerLayoutBinding.class},
        {R.layout.capture_activity, MainScreenBinding.class},
        {R.layout.dialog_list_item, CheckableItemBinding.class},
        {R.layout.dialog_saving_content_info, DialogBinding.class},
        {R.layout.drawer_dialog, ItemListBinding.class},
        {R.layout.drawer_divider_item, PlaceholderBinding.class},
        {R.layout.drawer_fragment, PrivacyPolicyBinding.class},
        {R.layout.drawer_link_item, TitleBinding.class},
        {R.layout.drawer_section_item, TextItemBinding.class},
        {R.layout.drawer_simple_item, IconItemBinding.class},
        {R.layout.drawer_theme_item, DrawerThemeItemBinding.class},
        {R.layout.drawer_video_length_item, DrawerVideoLengthItemBinding.class},
        {R.layout.drawer_video_quality_item, DrawerVideoQualityItemBinding.class},
        {R.layout.drawer_video_sound_item, DrawerVideoSoundItemBinding.class},
        {R.layout.no_scene_list_item, NoSceneListItemBinding.class},
        {R.layout.preview_activity, MediaPreviewBinding.class},
        {R.layout.scene_list_fragment, MaxHeightRecyclerBinding.class},
        {R.layout.scene_list_item, CircleAvatarBinding.class},
        {R.layout.toolbar, ToolbarBinding.class},
    };
    // Wrapping the application in AppTheme lets layouts that use theme attributes resolve them
    // during inflation.
    LayoutInflater inflater = LayoutInflater.from(
        new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
    for (Object[] layout : layouts) {
      // Inflated with no parent and without attaching, so the root stands alone.
      ViewDataBinding binding = DataBindingUtil.inflate(inflater, (Integer) layout[0], null, false);
      // assertEquals on Class objects demands the exact class, so a subclass or a different
      // generated binding fails.
      assertEquals(layout[1], binding.getClass());
      // Walks from the concrete binding class through its superclasses and stops before
      // ViewDataBinding itself, so fields declared in generated base classes are checked too, but
      // ViewDataBinding's own are not.
      for (Class<?> c = binding.getClass(); c != ViewDataBinding.class; c = c.getSuperclass()) {
        for (Field field : c.getDeclaredFields()) {
          if (android.view.View.class.isAssignableFrom(field.getType())
              || ViewDataBinding.class.isAssignableFrom(field.getType())) {
            // Fields of generated bindings may not be public; the failure message names the
            // declaring class and field.
            field.setAccessible(true);
            assertNotNull(c.getSimpleName() + "." + field.getName(), field.get(binding));
          }
        }
      }
    }
  }
}
