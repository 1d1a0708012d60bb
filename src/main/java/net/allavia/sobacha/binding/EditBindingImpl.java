/*
 * Binds an edit form two ways to a PostViewModel and routes its two buttons to an
 * ActivityClickListener. Setters and view-model property callbacks mark bits in mDirtyFlags and
 * request a rebind. executeBindings then copies four view-model strings into the four EditTexts
 * and installs click stubs, each only where its bits are set. Text watchers attached on a full
 * invalidation send each edit back into the matching view-model setter, so fields and model stay
 * paired while a view model is set.
 */
package net.allavia.sobacha.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import net.allavia.sobacha.view.activity.callbacks.ActivityClickListener;
import net.allavia.sobacha.view.activity.model.PostViewModel;
import net.allavia.sobacha.view.imageview.RecyclableImageButton;

public class EditBindingImpl extends EditBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * With no id table, all seven views are located through their binding tags.
   */
  private static final SparseIntArray sViewsWithIds = null;

  /**
   * Root layout from slot 0, used only to clear its tag.
   */
  private final RelativeLayout mboundView0;

  /**
   * Click stubs are created once and reused across rebinds, so a new listener only swaps the
   * target stored inside them.
   */
  private EditBindingImpl.IconClickListener mListenerIconAndroidViewViewOnClickListener;

  private EditBindingImpl.UpdateClickListener mListenerUpdateAndroidViewViewOnClickListener;

  // Two-way binding: push edited text back into the view model.
  private androidx.databinding.InverseBindingListener titleEditandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
    @Override
    public void onChange() {
      // titleEdit's text goes to setErrorMessage, the same property executeBindings() writes into
      // titleEdit under mask 0x61; with no view model the edit is dropped.
      String value = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(titleEdit);
      PostViewModel viewModel = mViewModel;
      if (viewModel != null) {
        viewModel.setErrorMessage(value);
      }
    }
  };
  /**
   * nameEdit writes back through setHint, the same property executeBindings() reads into it.
   */
  private androidx.databinding.InverseBindingListener nameEditandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
    @Override
    public void onChange() {
      String value = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(nameEdit);
      PostViewModel viewModel = mViewModel;
      if (viewModel != null) {
        viewModel.setHint(value);
      }
    }
  };
  private androidx.databinding.InverseBindingListener urlEditandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
    @Override
    public void onChange() {
      // urlEdit's text goes to setText, matching the getText() value shown in urlEdit under mask
      // 0x45.
      String value = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(urlEdit);
      PostViewModel viewModel = mViewModel;
      if (viewModel != null) {
        viewModel.setText(value);
      }
    }
  };
  private androidx.databinding.InverseBindingListener noteEditandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
    @Override
    public void onChange() {
      // noteEdit's text goes to setImageUrl, matching the getImageUrl() value shown in noteEdit
      // under mask 0x51.
      String value = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(noteEdit);
      PostViewModel viewModel = mViewModel;
      if (viewModel != null) {
        viewModel.setImageUrl(value);
      }
    }
  };

  public EditBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private EditBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot mapping: 0 root, 1 icon button, 2 urlEdit, 3 nameEdit, 4 noteEdit, 5 titleEdit, 6
    // update button; one observed local field, the view model.
    super(bindingComponent, root, 1
        , (RecyclableImageButton) bindings[1]
        , (FloatingActionButton) bindings[6]
        , (EditText) bindings[5]
        , (EditText) bindings[3]
        , (EditText) bindings[2]
        , (EditText) bindings[4]
        );

    iconButton.setTag(null);
    updateButton.setTag(null);
    titleEdit.setTag(null);
    nameEdit.setTag(null);
    urlEdit.setTag(null);
    noteEdit.setTag(null);
    mboundView0 = (RelativeLayout) bindings[0];
    mboundView0.setTag(null);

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
      // 0x40 lies above the six property bits and is part of every mask in executeBindings(), so
      // the first pass writes every field, sets both click handlers and attaches the text
      // watchers.
      mDirtyFlags = 0x40L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0: {
        return onChangeViewModel((PostViewModel) object, fieldId);
      }
    }
    return false;
  }

  // Maps a changed property id of the view model to its dirty-flag bit.
  private boolean onChangeViewModel(PostViewModel viewModel, int fieldId) {
    // fieldId 0 sets 0x1, the setViewModel bit that every text mask includes; 16 refreshes urlEdit
    // (0x4), 13 nameEdit (0x8), 40 noteEdit (0x10) and 4 titleEdit (0x20); any other id returns
    // false.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    } else if (fieldId == 16) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    } else if (fieldId == 13) {
      synchronized(this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    } else if (fieldId == 40) {
      synchronized(this) {
        mDirtyFlags |= 0x10L;
      }
      return true;
    } else if (fieldId == 4) {
      synchronized(this) {
        mDirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Variable ids 7 and 18 select the listener and the view model; anything else returns false.
    if (variableId == 7) {
      setListener((ActivityClickListener) variable);
      return true;
    }
    if (variableId == 18) {
      setViewModel((PostViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setListener(ActivityClickListener listener) {
    // Unlike the view model, the listener is not registered for observation, so a change takes
    // effect only through this setter; bit 0x2 reaches only the click-stub mask 0x42.
    this.mListener = listener;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(7);
    super.requestRebind();
  }

  @Override
  public void setViewModel(PostViewModel viewModel) {
    // Moves observation slot 0 to the new view model so its property changes reach
    // onChangeViewModel.
    updateRegistration(0, viewModel);
    this.mViewModel = viewModel;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(18);
    super.requestRebind();
  }

  // Takes the pending dirty flags and refreshes only the views they affect.
  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Swapping the flags out under the lock lets changes made during this pass set bits for the
      // next one.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }

    ActivityClickListener listener = mListener;
    EditBindingImpl.IconClickListener listenerIconAndroidViewViewOnClickListener = null;
    EditBindingImpl.UpdateClickListener listenerUpdateAndroidViewViewOnClickListener = null;
    PostViewModel viewModel = mViewModel;
    String viewModelHint = null;
    String viewModelImageUrl = null;
    String viewModelErrorMessage = null;
    long dirtyFlags2 = dirtyFlags & 0x42L;
    String viewModelText = null;

    if (dirtyFlags2 != 0) {
      // Reuse or create the click listener stubs
      if (listener != null) {
        EditBindingImpl.IconClickListener oldValue$ = this.mListenerIconAndroidViewViewOnClickListener;
        EditBindingImpl.IconClickListener newValue$ = oldValue$ == null ? this.mListenerIconAndroidViewViewOnClickListener = new EditBindingImpl.IconClickListener() : oldValue$;
        // setListener returns the stub itself here because listener is non-null.
        listenerIconAndroidViewViewOnClickListener = newValue$.setListener(listener);
        EditBindingImpl.UpdateClickListener oldValue2$ = this.mListenerUpdateAndroidViewViewOnClickListener;
        EditBindingImpl.UpdateClickListener newValue2$ = oldValue2$ == null ? this.mListenerUpdateAndroidViewViewOnClickListener = new EditBindingImpl.UpdateClickListener() : oldValue2$;
        listenerUpdateAndroidViewViewOnClickListener = newValue2$.setListener(listener);
      }
    }

    dirtyFlags2 = dirtyFlags & 0x7dL;

    if (dirtyFlags2 != 0) {
      // Each getter runs only when its own mask is dirty; a null view model yields null text for
      // that field.
      viewModelHint = (dirtyFlags & 0x49L) != 0
          ? viewModel != null ? viewModel.getHint() : null : null;
      viewModelImageUrl = (dirtyFlags & 0x51L) != 0
          ? viewModel != null ? viewModel.getImageUrl() : null : null;
      viewModelErrorMessage = (dirtyFlags & 0x61L) != 0
          ? viewModel != null ? viewModel.getErrorMessage() : null : null;
      viewModelText = (dirtyFlags & 0x45L) != 0
          ? viewModel != null ? viewModel.getText() : null : null;
    }

    if ((dirtyFlags & 0x42L) != 0) {
      iconButton.setOnClickListener(listenerIconAndroidViewViewOnClickListener);
      updateButton.setOnClickListener(listenerUpdateAndroidViewViewOnClickListener);
    }

    if ((dirtyFlags & 0x61L) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(titleEdit, viewModelErrorMessage);
    }

    if ((dirtyFlags & 0x40L) != 0) {
      // Watchers are attached only on a full invalidation (0x40); later rebinds leave them in
      // place.
      androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(titleEdit, null, null, null, titleEditandroidTextAttrChanged);
      androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(nameEdit, null, null, null, nameEditandroidTextAttrChanged);
      androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(urlEdit, null, null, null, urlEditandroidTextAttrChanged);
      androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(noteEdit, null, null, null, noteEditandroidTextAttrChanged);
    }

    if ((dirtyFlags & 0x49L) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(nameEdit, viewModelHint);
    }

    if ((dirtyFlags & 0x45L) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(urlEdit, viewModelText);
    }

    if ((dirtyFlags & 0x51L) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(noteEdit, viewModelImageUrl);
    }
  }

  public static class IconClickListener implements View.OnClickListener {
    private ActivityClickListener value;
    /**
     * Returns null for a null target so the result can go straight to setOnClickListener; the
     * stored target is replaced either way.
     */
    public EditBindingImpl.IconClickListener setListener(ActivityClickListener value) {
      this.value = value;
      return value == null ? null : this;
    }
    @Override
    public void onClick(View arg0) {
      // The target is non-null whenever this stub is installed, because executeBindings() installs
      // it only after setListener with a non-null listener.
      this.value.onIconClick(arg0);
    }
  }
  public static class UpdateClickListener implements View.OnClickListener {
    private ActivityClickListener value;
    public EditBindingImpl.UpdateClickListener setListener(ActivityClickListener value) {
      this.value = value;
      return value == null ? null : this;
    }
    @Override
    public void onClick(View arg0) {
      this.value.onUpdateButtonClick(arg0);
    }
  }

  /**
   * All bits are set until invalidateAll runs, so hasPendingBindings() reports pending work.
   */
  private long mDirtyFlags = -1L;
}
