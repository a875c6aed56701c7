/*
 * Immutable title-and-link pair for a link row. The constructor throws NullPointerException on a
 * null title or link, so later equals and hashCode calls never meet null fields.
 */
package com.lordaren.moments.presentation.drawer;

final class AutoValue_DrawerLinkItem extends DrawerLinkItem {

  private final String title;

  private final String link;

  AutoValue_DrawerLinkItem(
      String title,
      String link) {
    if (title == null) {
      throw new NullPointerException("Null title");
    }
    this.title = title;
    if (link == null) {
      throw new NullPointerException("Null link");
    }
    this.link = link;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public String getLink() {
    return link;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DrawerLinkItem) {
      DrawerLinkItem that = (DrawerLinkItem) o;
      return (this.title.equals(that.getTitle()))
           && (this.link.equals(that.getLink()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and multiplies by 1000003, wrapping on int overflow. It then XORs in title's
    // hash, multiplies by 1000003 again and XORs in link's hash.
    int h = 1;
    h *= 1000003;
    h ^= title.hashCode();
    h *= 1000003;
    h ^= link.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "DrawerLinkItem{"
         + "title=" + title + ", "
         + "link=" + link
        + "}";
  }

}
