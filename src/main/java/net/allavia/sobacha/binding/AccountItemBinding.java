/*
 * Declares the four views an account row binds and a protected TimelineItemState slot for the
 * account, which implementations of setAccount are expected to fill and render.
 */
package net.allavia.sobacha.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import net.allavia.sobacha.timeline.item.TimelineItemState;
import net.allavia.sobacha.view.imageview.RecyclableImageView;

public abstract class AccountItemBinding extends ViewDataBinding {
  public final RecyclableImageView accountIcon;

  public final ImageView acceptIcon;

  public final RelativeLayout root;

  public final TextView label;

  protected TimelineItemState mAccount;

  /**
   * Passes the root and local field count to ViewDataBinding; the four views arrive already
   * located and are stored unchanged.
   */
  protected AccountItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclableImageView accountIcon, ImageView acceptIcon, RelativeLayout root, TextView label) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accountIcon = accountIcon;
    this.acceptIcon = acceptIcon;
    this.root = root;
    this.label = label;
  }

  public abstract void setAccount(TimelineItemState account);
}
