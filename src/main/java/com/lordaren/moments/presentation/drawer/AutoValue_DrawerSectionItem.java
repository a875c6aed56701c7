/*
 * Immutable section header holding one non-null title, with value equality against any
 * DrawerSectionItem.
 */
package com.lordaren.moments.presentation.drawer;

final class AutoValue_DrawerSectionItem extends DrawerSectionItem {

  private final String title;

  AutoValue_DrawerSectionItem(
      String title) {
    if (title == null) {
      throw new NullPointerException("Null title");
    }
    this.title = title;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DrawerSectionItem) {
      DrawerSectionItem that = (DrawerSectionItem) o;
      return (this.title.equals(that.getTitle()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // With a single field the result is 1000003 XOR title.hashCode(). For title "a" (hash 97) that
    // gives 999970.
    int h = 1;
    h *= 1000003;
    h ^= title.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "DrawerSectionItem{"
         + "title=" + title
        + "}";
  }

}
