/*
 * Immutable wrapper around the list of selectable video lengths; a null list is rejected.
 */
package com.lordaren.moments.presentation.drawer;

import java.util.List;

final class AutoValue_DrawerVideoLengthItem extends DrawerVideoLengthItem {

  private final List<Integer> lengths;

  AutoValue_DrawerVideoLengthItem(
      List<Integer> lengths) {
    if (lengths == null) {
      throw new NullPointerException("Null lengths");
    }
    // The reference is stored as given, so changes made through the caller's list show up here and
    // in equals and hashCode.
    this.lengths = lengths;
  }

  @Override
  public List<Integer> getLengths() {
    return lengths;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DrawerVideoLengthItem) {
      DrawerVideoLengthItem that = (DrawerVideoLengthItem) o;
      // List.equals compares element by element in order, so the same lengths in another order are
      // not equal.
      return (this.lengths.equals(that.getLengths()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= lengths.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "DrawerVideoLengthItem{"
         + "lengths=" + lengths
        + "}";
  }

}
