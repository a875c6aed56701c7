/*
 * Immutable value holding a title, icon and action for a drawer action row. The constructor
 * rejects null for each field, so equals, hashCode and toString dereference them without checks.
 * Equality accepts any DrawerActionItem and compares through its getters.
 */
package com.lordaren.moments.presentation.drawer;

import android.graphics.drawable.Drawable;

final class AutoValue_DrawerActionItem extends DrawerActionItem {

  private final String title;

  private final Drawable icon;

  private final Runnable action;

  AutoValue_DrawerActionItem(
      String title,
      Drawable icon,
      Runnable action) {
    if (title == null) {
      throw new NullPointerException("Null title");
    }
    this.title = title;
    if (icon == null) {
      throw new NullPointerException("Null icon");
    }
    this.icon = icon;
    if (action == null) {
      throw new NullPointerException("Null action");
    }
    this.action = action;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public Drawable getIcon() {
    return icon;
  }

  @Override
  public Runnable getAction() {
    return action;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DrawerActionItem) {
      DrawerActionItem that = (DrawerActionItem) o;
      return (this.title.equals(that.getTitle()))
           && (this.icon.equals(that.getIcon()))
           && (this.action.equals(that.getAction()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes each field in declaration order by multiplying by 1000003 and then XORing in the
    // field's hash. Equal fields therefore give equal results as long as their own hashes are
    // stable.
    int h = 1;
    h *= 1000003;
    h ^= title.hashCode();
    h *= 1000003;
    h ^= icon.hashCode();
    h *= 1000003;
    h ^= action.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "DrawerActionItem{"
         + "title=" + title + ", "
         + "icon=" + icon + ", "
         + "action=" + action
        + "}";
  }

}
