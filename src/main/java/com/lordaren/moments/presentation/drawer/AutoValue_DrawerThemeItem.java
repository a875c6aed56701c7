package com.lordaren.moments.presentation.drawer;

/**
 * Immutable value with no properties: every DrawerThemeItem is equal to every other.
 */
final class AutoValue_DrawerThemeItem extends DrawerThemeItem {

  AutoValue_DrawerThemeItem() {
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    return o instanceof DrawerThemeItem;
  }

  @Override
  public int hashCode() {
    int h = 1;
    return h;
  }

  @Override
  public String toString() {
    return "DrawerThemeItem{"
        + "}";
  }

}
