package com.lordaren.moments.presentation.drawer;

/**
 * Immutable value with no properties: every DrawerDividerItem is equal to every other.
 */
final class AutoValue_DrawerDividerItem extends DrawerDividerItem {

  AutoValue_DrawerDividerItem() {
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    return o instanceof DrawerDividerItem;
  }

  @Override
  public int hashCode() {
    int h = 1;
    return h;
  }

  @Override
  public String toString() {
    return "DrawerDividerItem{"
        + "}";
  }

}
