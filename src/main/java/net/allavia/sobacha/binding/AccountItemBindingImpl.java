/*
 * Keeps an account row in step with its TimelineItemState through a 64-bit dirty mask. setAccount
 * and the observed account's property callbacks only set bits and request a rebind.
 * executeBindings later swaps the mask to zero under the lock and rewrites just the views whose
 * masks intersect it. The accept icon follows the expanded and hidden flags, the background
 * follows hidden and expanded, and the label follows selected and the account text.
 */
package net.allavia.sobacha.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import net.allavia.matecha.R;
import net.allavia.sobacha.timeline.item.TimelineItemState;
import net.allavia.sobacha.view.imageview.RecyclableImageView;

public class AccountItemBindingImpl extends AccountItemBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // The account icon is located by id into slot 3 of the four-slot array; the other three views
    // come from their binding tags, which the constructor clears.
    sViewsWithIds.put(R.id.imageViewAccountIcon, 3);
  }

  public AccountItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private AccountItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot mapping: 0 root layout, 1 accept icon, 2 label, 3 account icon; the local field count
    // of 1 is the single observed slot used by setAccount.
    super(bindingComponent, root, 1, (RecyclableImageView) bindings[3], (ImageView) bindings[1], (RelativeLayout) bindings[0], (TextView) bindings[2]);

    acceptIcon.setTag(null);
    this.root.setTag(null);
    label.setTag(null);

    setRootTag(root);
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0L) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x20 sits above the five account bits (0x1 to 0x10). Every view mask in executeBindings() includes it
      // (0x25, 0x23, 0x27, 0x39), so the first pass refreshes every view.
      mDirtyFlags = 0x20L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0: {
        // Local field 0 is the account registered in setAccount, so its property callbacks land
        // here.
        return onChangeAccount((TimelineItemState) object, fieldId);
      }
    }
    return false;
  }

  // Maps a changed property id of the account to its dirty-flag bit.
  private boolean onChangeAccount(TimelineItemState account, int fieldId) {
    // fieldId 0 sets 0x1, the bit setAccount sets, which every view mask contains, so all views
    // refresh; 30 sets 0x2 (visibility and background), 12 sets 0x4 (drawable and background), 2
    // and 42 set 0x8 and 0x10 (label only); other ids return false and cause no rebind.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    } else if (fieldId == 30) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    } else if (fieldId == 12) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    } else if (fieldId == 2) {
      synchronized(this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    } else if (fieldId == 42) {
      synchronized(this) {
        mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Only variable id 1 is accepted; other ids return false so the caller learns this layout has
    // no such variable.
    if (variableId == 1) {
      setAccount((TimelineItemState) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setAccount(TimelineItemState account) {
    // Moves observation slot 0 to the new account so its later property changes reach
    // onFieldChange.
    updateRegistration(0, account);
    this.mAccount = account;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  // Takes the pending dirty flags and refreshes only the views they affect.
  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Taking and clearing the flags under the lock means changes arriving while views are
      // written set fresh bits for the next pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }

    TimelineItemState account = mAccount;
    String accountText = null;
    int itemBackground = 0;
    long dirtyFlags2 = dirtyFlags & 0x25L;

    Drawable acceptDrawable = null;
    boolean isExpanded = false;
    if (dirtyFlags2 != 0) {
      // With a null account every flag stays false, so refreshed views get the dark accept
      // drawable, a GONE icon, a translucent background and null label text.
      if (account != null) {
        isExpanded = account.isExpanded();
      }
      if ((dirtyFlags & 0x25L) != 0) {
        if (isExpanded) {
          dirtyFlags |= 0x80L;
        }
        else {
          dirtyFlags |= 0x40L;
        }
      }
      if ((dirtyFlags & 0x8000L) != 0) {
        if (isExpanded) {
          dirtyFlags |= 0x200L;
        }
        else {
          dirtyFlags |= 0x100L;
        }
      }
      // Example: expanded true gives accept_light, false gives accept_dark.
      acceptDrawable = isExpanded ?
          androidx.appcompat.content.res.AppCompatResources.getDrawable(acceptIcon.getContext(), R.drawable.accept_light) :
          androidx.appcompat.content.res.AppCompatResources.getDrawable(acceptIcon.getContext(), R.drawable.accept_dark);
    }

    boolean isHidden = false;
    int acceptVisibility = 0;
    dirtyFlags2 = dirtyFlags & 0x27L;
    if (dirtyFlags2 != 0) {
      if (account != null) {
        isHidden = account.isHidden();
      }
      if ((dirtyFlags & 0x23L) != 0) {
        if (isHidden) {
          dirtyFlags |= 0x2000L;
        }
        else {
          dirtyFlags |= 0x1000L;
        }
      }
      if ((dirtyFlags & 0x27L) != 0) {
        if (isHidden) {
          // Only the hidden case sets 0x8000, which is what lets the block below compute the
          // list_selected background.
          dirtyFlags |= 0x8000L;
        }
        else {
          dirtyFlags |= 0x4000L;
        }
      }
      acceptVisibility = ((dirtyFlags & 0x23L) != 0) ? (isHidden ? View.VISIBLE : View.GONE) : 0;
    }

    boolean isSelected = false;
    dirtyFlags2 = dirtyFlags & 0x39L;
    if (dirtyFlags2 != 0) {
      if (account != null) {
        isSelected = account.isSelected();
      }
      if ((dirtyFlags & 0x39L) != 0) {
        if (isSelected) {
          dirtyFlags |= 0x800L;
        }
        else {
          dirtyFlags |= 0x400L;
        }
      }
    }

    if ((dirtyFlags & 0x8000L) != 0) {
      // isExpanded is read again because the first block runs only for mask 0x25; a change on bit
      // 0x2 alone reaches here through 0x27 with isExpanded still false.
      if (account != null) {
        isExpanded = account.isExpanded();
      }
      if ((dirtyFlags & 0x25L) != 0) {
        if (isExpanded) {
          dirtyFlags |= 0x80L;
        }
        else {
          dirtyFlags |= 0x40L;
        }
      }
      if ((dirtyFlags & 0x8000L) != 0) {
        if (isExpanded) {
          dirtyFlags |= 0x200L;
        }
        else {
          dirtyFlags |= 0x100L;
        }
      }
      itemBackground = isExpanded ?
          getColorFromResource(root, R.color.list_selected_light) :
          getColorFromResource(root, R.color.list_selected_dark);
    }

    // Bit 0x400 is set above only when the account is not selected, so getText() is read just in
    // that case.
    dirtyFlags2 = dirtyFlags & 0x400L;
    if ((dirtyFlags2 != 0) && account != null) {
      accountText = account.getText();
    }

    dirtyFlags2 = dirtyFlags & 0x39L;
    if (dirtyFlags2 != 0) {
      // Example: selected shows the add_account string; not selected shows the account's own text,
      // or null for a null account.
      accountText = isSelected ? label.getResources().getString(R.string.add_account) : accountText;
    }

    dirtyFlags2 = dirtyFlags & 0x27L;
    if (dirtyFlags2 != 0) {
      // Example: not hidden gives translucent; hidden keeps the list_selected light or dark colour
      // picked above from isExpanded.
      itemBackground = !isHidden ? getColorFromResource(root, R.color.translucent) : itemBackground;
    }

    if ((dirtyFlags & 0x25L) != 0) {
      androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(acceptIcon, acceptDrawable);
    }

    if ((dirtyFlags & 0x23L) != 0) {
      acceptIcon.setVisibility(acceptVisibility);
    }

    if ((dirtyFlags & 0x27L) != 0) {
      androidx.databinding.adapters.ViewBindingAdapter.setBackground(root, androidx.databinding.adapters.Converters.convertColorToDrawable(itemBackground));
    }

    if ((dirtyFlags & 0x39L) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(label, accountText);
    }
  }

  /**
   * Starts with every bit set, so hasPendingBindings() reports pending work until invalidateAll narrows it to
   * 0x20.
   */
  private long mDirtyFlags = -1L;
}
