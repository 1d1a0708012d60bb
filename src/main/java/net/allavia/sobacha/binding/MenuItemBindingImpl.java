/*
 * Keeps a menu row's label equal to its MenuItem's title. setItem and the item's property
 * callbacks set dirty bits and request a rebind, and executeBindings rewrites the label whenever
 * any bit is set. The icon view is never written here.
 */
package net.allavia.sobacha.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import net.allavia.matecha.R;
import net.allavia.sobacha.menu.MenuItem;
import net.allavia.sobacha.view.imageview.RecyclableImageView;

public class MenuItemBindingImpl extends MenuItemBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // The icon is located by id into slot 2 of three; the root and label come from tags, which the
    // constructor clears.
    sViewsWithIds.put(R.id.imageViewMenuIcon, 2);
  }
  private final RelativeLayout mboundView0;

  public MenuItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private MenuItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slots: 0 root layout, 1 label, 2 icon; one observed local field, the item.
    super(bindingComponent, root, 1
        , (RecyclableImageView) bindings[2]
        , (TextView) bindings[1]
        );
    this.mboundView0 = (RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.label.setTag(null);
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
      // 0x4 lies above the two item bits and inside mask 7, so the first pass sets the label.
      mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 : {
        return onChangeItem((MenuItem) object, fieldId);
      }
    }
    return false;
  }

  // Maps a changed property id of the item to its dirty-flag bit.
  private boolean onChangeItem(MenuItem item, int fieldId) {
    // fieldId 0 (0x1, the setItem bit) and 10 (0x2) both fall in mask 7 and rewrite the label;
    // other ids return false.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == 10) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }



  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (variableId == 14) {
      setItem((MenuItem) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setItem(MenuItem item) {
    // Moves observation slot 0 to the new item so its property changes reach onChangeItem.
    updateRegistration(0, item);
    this.mItem = item;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(14);
    super.requestRebind();
  }

  // Takes the pending dirty flags and refreshes the label if needed.
  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.mDirtyFlags;
      this.mDirtyFlags = 0;
    }

    MenuItem item = mItem;
    String labelTitle = null;
    long dirtyFlags2 = dirtyFlags & 7L;

    if (dirtyFlags2 != 0) {
      // A null item gives null label text.
      labelTitle = item != null ? item.getTitle() : null;
    }

    if ((dirtyFlags & 7L) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(label, labelTitle);
    }
  }

  /**
   * All bits are set until invalidateAll runs, so hasPendingBindings() reports pending work.
   */
  private long mDirtyFlags = -1L;
}
