package com.lordaren.moments.presentation.drawer;

/**
 * Immutable value with no properties: every DrawerVideoSoundItem is equal to every other.
 */
final class AutoValue_DrawerVideoSoundItem extends DrawerVideoSoundItem {

  AutoValue_DrawerVideoSoundItem() {
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    return o instanceof DrawerVideoSoundItem;
  }

  @Override
  public int hashCode() {
    int h = 1;
    return h;
  }

  @Override
  public String toString() {
    return "DrawerVideoSoundItem{"
        + "}";
  }

}
