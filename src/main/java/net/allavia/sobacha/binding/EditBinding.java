/*
 * Declares the edit screen's six bound views plus the click listener and PostViewModel variables;
 * the views are fixed at construction, while the two variables change only through the abstract
 * setters.
 */
package net.allavia.sobacha.binding;

import android.view.View;
import android.widget.EditText;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import net.allavia.sobacha.view.activity.callbacks.ActivityClickListener;
import net.allavia.sobacha.view.activity.model.PostViewModel;
import net.allavia.sobacha.view.imageview.RecyclableImageButton;

public abstract class EditBinding extends ViewDataBinding {
  public final RecyclableImageButton iconButton;

  public final FloatingActionButton updateButton;

  public final EditText titleEdit;

  public final EditText nameEdit;

  public final EditText urlEdit;

  public final EditText noteEdit;

  protected ActivityClickListener mListener;

  protected PostViewModel mViewModel;

  /**
   * Stores each view reference as given; the four EditText parameters share a type, so passing
   * them in the wrong order still compiles but binds the wrong field.
   */
  protected EditBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclableImageButton iconButton, FloatingActionButton updateButton, EditText titleEdit,
      EditText nameEdit, EditText urlEdit, EditText noteEdit) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iconButton = iconButton;
    this.updateButton = updateButton;
    this.titleEdit = titleEdit;
    this.nameEdit = nameEdit;
    this.urlEdit = urlEdit;
    this.noteEdit = noteEdit;
  }

  public abstract void setListener(ActivityClickListener listener);

  public abstract void setViewModel(PostViewModel viewModel);
}
