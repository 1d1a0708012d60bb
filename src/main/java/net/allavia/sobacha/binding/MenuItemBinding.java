/*
 * Declares a menu row's icon and label views and a protected MenuItem slot, read through getItem()
 * and set only through the abstract setItem.
 */
package net.allavia.sobacha.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import net.allavia.sobacha.menu.MenuItem;
import net.allavia.sobacha.view.imageview.RecyclableImageView;

public abstract class MenuItemBinding extends ViewDataBinding {
  public final RecyclableImageView menuIcon;

  public final TextView label;

  protected MenuItem mItem;

  protected MenuItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclableImageView menuIcon, TextView label) {
    super(_bindingComponent, _root, _localFieldCount);
    this.menuIcon = menuIcon;
    this.label = label;
  }

  public abstract void setItem(MenuItem item);

  /**
   * Returns null until something assigns mItem; this class never does.
   */
  public MenuItem getItem() {
    return mItem;
  }
}
