/*
 * Maps the app's data-binding layouts to their generated binding classes. A layout resource id is
 * first turned into a small internal code through a lookup table, and the view's tag is then
 * checked against the expected "layout/<name>_0" string before the matching binding is built.
 * getLayoutId goes the other way, from a tag to a resource id. Layouts this mapper does not know
 * about are left to the mapper returned by collectDependencies.
 */
package net.allavia.sobacha;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.allavia.sobacha.binding.AccountItemBindingImpl;
import net.allavia.sobacha.binding.EditBindingImpl;
import net.allavia.sobacha.binding.MenuItemBindingImpl;
import net.allavia.sobacha.binding.StatusItemBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * the layout is not handled here.
   */
  private static final int LAYOUT_ACCOUNTITEM = 1;

  private static final int LAYOUT_MENUITEM = 2;

  private static final int LAYOUT_PROFILEACTIVITY = 3;

  private static final int LAYOUT_STATUSITEM = 4;

  private static final android.util.SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new android.util.SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(net.allavia.matecha.R.layout.account_item, LAYOUT_ACCOUNTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(net.allavia.matecha.R.layout.menu_item, LAYOUT_MENUITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(net.allavia.matecha.R.layout.profile_activity, LAYOUT_PROFILEACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(net.allavia.matecha.R.layout.status_item, LAYOUT_STATUSITEM);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Declares the single dependent mapper, the library's base adapters mapper, so its layouts are
    // resolved there too.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Example: an unknown layoutId yields 0, the check below fails, and the method returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root view has no tag cannot be verified, so it fails rather than
      // returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACCOUNTITEM: {
          if("layout/account_item_0".equals(tag)) {
            return new AccountItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for account_item is invalid. Received: " + tag);
        }
        case  LAYOUT_MENUITEM: {
          if("layout/menu_item_0".equals(tag)) {
            return new MenuItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for menu_item is invalid. Received: " + tag);
        }
        // The profile_activity layout is bound with EditBindingImpl; the class name does not
        // follow the layout name.
        case  LAYOUT_PROFILEACTIVITY: {
          if("layout/profile_activity_0".equals(tag)) {
            return new EditBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for profile_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_STATUSITEM: {
          if("layout/status_item_0".equals(tag)) {
            return new StatusItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for status_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty array returns null before any lookup, since views[0] is read for the tag.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // This switch has no cases, so even a known, tagged layout falls through to null here.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * The bindings take literal BR ids, so there is no BR table to name them from.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // Always returns null, for every id.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null or unknown tags both map to 0, meaning no layout.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutTagMap.layoutByTag.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Holding the map in a nested class delays filling it until getLayoutId first touches it,
   * following Java's class initialization rules.
   */
  private static class LayoutTagMap {
    final static HashMap<String, Integer> layoutByTag = new HashMap<String, Integer>(4);

    static {
      layoutByTag.put("layout/account_item_0", net.allavia.matecha.R.layout.account_item);
      layoutByTag.put("layout/menu_item_0", net.allavia.matecha.R.layout.menu_item);
      layoutByTag.put("layout/profile_activity_0", net.allavia.matecha.R.layout.profile_activity);
      layoutByTag.put("layout/status_item_0", net.allavia.matecha.R.layout.status_item);
    }
  }
}
