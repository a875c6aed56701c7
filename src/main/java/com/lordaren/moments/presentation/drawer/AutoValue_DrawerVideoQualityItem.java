/*
 * Immutable wrapper around the BitrateLevel values offered as quality choices; a null list throws
 * NullPointerException at construction.
 */
package com.lordaren.moments.presentation.drawer;

import com.lordaren.moments.encoder.BitrateLevel;

import java.util.List;

final class AutoValue_DrawerVideoQualityItem extends DrawerVideoQualityItem {

  private final List<BitrateLevel> qualities;

  AutoValue_DrawerVideoQualityItem(
      List<BitrateLevel> qualities) {
    if (qualities == null) {
      throw new NullPointerException("Null qualities");
    }
    this.qualities = qualities;
  }

  @Override
  public List<BitrateLevel> getQualities() {
    return qualities;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DrawerVideoQualityItem) {
      DrawerVideoQualityItem that = (DrawerVideoQualityItem) o;
      return (this.qualities.equals(that.getQualities()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // Delegates to List.hashCode, which depends on element order. Lists with the same levels in
    // the same order hash alike, matching equals.
    h ^= qualities.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "DrawerVideoQualityItem{"
         + "qualities=" + qualities
        + "}";
  }

}
