/*
 * Holds references to twenty-nine views of an item detail layout and a protected TweetItem slot.
 * The constructor stores the views once, and the item is read through getItem() and written
 * through the abstract setItem.
 */
package net.allavia.sobacha.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import net.allavia.sobacha.timeline.item.TweetItem;
import net.allavia.sobacha.view.imageview.RecyclableImageView;

public abstract class ItemDetailBinding extends ViewDataBinding {
  public final ImageView editIcon;

  public final ImageView deleteIcon;

  public final ImageView shareIcon;

  public final RecyclableImageView avatarIcon;

  public final ImageView statusIcon;

  public final RecyclableImageView thumbnailIcon;

  public final ImageView arrowIcon;

  public final ImageView favoriteIcon;

  public final ImageView moreIcon;

  public final RelativeLayout headerLayout;

  public final TextView titleText;

  public final TextView subtitleText;

  public final TextView dateText;

  public final TextView timeText;

  public final TextView authorText;

  public final TextView summaryText;

  public final TextView bodyText;

  public final TextView countText;

  public final TextView tagText;

  public final TextView labelText;

  public final TextView valueText;

  public final TextView hintText;

  public final TextView displayNameText;

  /**
   * topPanel and topRow are TextViews, while the middle and bottom panel and row fields are a
   * LinearLayout and a RelativeLayout.
   */
  public final TextView topPanel;

  public final TextView topRow;

  public final LinearLayout middlePanel;

  public final RelativeLayout middleRow;

  public final LinearLayout bottomPanel;

  public final RelativeLayout bottomRow;

  /**
   * This class never assigns the item, so getItem() returns null unless a subclass writes it.
   */
  protected TweetItem mItem;

  /**
   * Parameters are assigned to fields in the same order; with fifteen TextView and seven ImageView
   * parameters, a caller that swaps two of the same type still compiles but binds the wrong view.
   */
  protected ItemDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView editIcon, ImageView deleteIcon, ImageView shareIcon, RecyclableImageView avatarIcon,
      ImageView statusIcon, RecyclableImageView thumbnailIcon, ImageView arrowIcon,
      ImageView favoriteIcon, ImageView moreIcon, RelativeLayout headerLayout, TextView titleText,
      TextView subtitleText, TextView dateText, TextView timeText, TextView authorText,
      TextView summaryText, TextView bodyText, TextView countText, TextView tagText,
      TextView labelText, TextView valueText, TextView hintText, TextView displayNameText,
      TextView topPanel, TextView topRow, LinearLayout middlePanel,
      RelativeLayout middleRow, LinearLayout bottomPanel, RelativeLayout bottomRow) {
    // The local field count sizes ViewDataBinding's observed slots, so it has to cover every slot
    // a subclass registers.
    super(_bindingComponent, _root, _localFieldCount);
    this.editIcon = editIcon;
    this.deleteIcon = deleteIcon;
    this.shareIcon = shareIcon;
    this.avatarIcon = avatarIcon;
    this.statusIcon = statusIcon;
    this.thumbnailIcon = thumbnailIcon;
    this.arrowIcon = arrowIcon;
    this.favoriteIcon = favoriteIcon;
    this.moreIcon = moreIcon;
    this.headerLayout = headerLayout;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.dateText = dateText;
    this.timeText = timeText;
    this.authorText = authorText;
    this.summaryText = summaryText;
    this.bodyText = bodyText;
    this.countText = countText;
    this.tagText = tagText;
    this.labelText = labelText;
    this.valueText = valueText;
    this.hintText = hintText;
    this.displayNameText = displayNameText;
    this.topPanel = topPanel;
    this.topRow = topRow;
    this.middlePanel = middlePanel;
    this.middleRow = middleRow;
    this.bottomPanel = bottomPanel;
    this.bottomRow = bottomRow;
  }

  /**
   * Returns the field directly, with no copy or null check.
   */
  public TweetItem getItem() {
    return mItem;
  }

  public abstract void setItem(TweetItem item);
}
