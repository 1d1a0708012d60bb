package net.allavia.sobacha.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import net.allavia.matecha.R;
import net.allavia.sobacha.menu.MenuItem2;
import net.allavia.sobacha.view.imageview.RecyclableImageView;

public class MenuItemBindingImpl extends MenuItemBinding {

  private static final ViewDataBinding.f sIncludes = null;
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // The icon has an id but no binding. It sits in slot 2, which the private constructor casts to
    // RecyclableImageView.
    sViewsWithIds.put(R.id.imageViewMenuIcon, 2);
  }
  private final RelativeLayout mboundView0;

  public MenuItemBindingImpl(androidx.databinding.d_2 bindingComponent, View root) {
    // 3 slots: 0 root layout, 1 label, 2 icon.
    this(bindingComponent, root, ViewDataBinding.x(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private MenuItemBindingImpl(androidx.databinding.d_2 bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 1
        , (RecyclableImageView) bindings[2]
        , (TextView) bindings[1]
        );
    this.mboundView0 = (RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.label.setTag(null);
    D(root);
    initializeFields();
  }

  @Override
  public boolean u() {
    synchronized (this) {
      if (mDirtyFlags != 0L) {
        return true;
      }
    }
    return false;
  }

  public void initializeFields() {
    synchronized (this) {
      // 0x4 sits above the two item bits, and it forces the first pass to set the label.
      mDirtyFlags = 0x4L;
    }
    C();
  }

  @Override
  protected boolean y(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 : {
        return onChangeItem((MenuItem2) object, fieldId);
      }
    }
    return false;
  }

  // Maps a changed property id of the item to its dirty-flag bit.
  private boolean onChangeItem(MenuItem2 item, int fieldId) {
    // Only property ids 0 and 10 schedule a refresh. Any other id returns false.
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
  public void setItem(MenuItem2 item) {
    F(0, item);
    this.mItem = item;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    c(14);
    super.C();
  }

  // Takes the pending dirty flags and refreshes the label if needed.
  @Override
  protected void l() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.mDirtyFlags;
      this.mDirtyFlags = 0;
    }

    MenuItem2 item = mItem;
    String labelTitle = null;
    // 7 covers a whole-item change (0x1), property 10 (0x2) and the first pass (0x4). Any of these
    // re-reads the title.
    long dirtyFlags2 = dirtyFlags & 7L;

    if (dirtyFlags2 != 0) {
      // A null item clears the label.
      labelTitle = item != null ? item.getTitle() : null;
    }

    if ((dirtyFlags & 7L) != 0) {
      androidx.databinding.i.d_2.c(label, labelTitle);
    }
  }

  /**
   * All bits are set until initializeFields runs, so u() reports pending work.
   */
  private long mDirtyFlags = -1L;
}
