/*
 * Connects the data binding runtime to this app's layouts. When a layout with bindings is
 * inflated, getDataBinder receives its R.layout id and root view. INTERNAL_LAYOUT_ID_LOOKUP turns
 * that id into a small index from 1 to 35, and the switch uses the index to choose a binding
 * class. The root view's tag must then equal the exact string expected for that layout, or the
 * call throws. getLayoutId goes the other way and turns a tag string into an R.layout id through
 * InnerLayoutIdLookup.sKeys. The int table, the switch cases and sKeys all have to be changed
 * together when a layout is added or removed.
 */
package net.zaltatro.uuwifi;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import app.databinding.ItemActionBinding;
import app.databinding.ContactsBindingImpl;
import app.databinding.FrameBinding;
import app.databinding.SwipeItemBinding;
import app.databinding.CallLogBinding;
import app.databinding.SwipeItemDetailBinding;
import app.databinding.ServerSettingBinding;
import app.databinding.RootLayoutBinding;
import app.databinding.ItemMatchDialerListBinding;
import app.databinding.ActivitySipBinding;
import app.databinding.FragmentContactDetailMsgBinding;
import app.databinding.LayoutAutoplayBinding;
import app.databinding.ActivityWebBindingImpl;
import app.databinding.FragmentDeviceBinding;
import app.databinding.LayoutContactDetailMsgBinding;
import app.databinding.FragmentAccountDataInfoBinding;
import app.databinding.FragmentDialerBinding;
import app.databinding.ButtonBarBinding;
import app.databinding.WalletBinding;
import app.databinding.AccountBinding;
import app.databinding.EmptyStateBinding;
import app.databinding.HelpBinding;
import app.databinding.HomeBinding;
import app.databinding.SplitButtonBinding;
import app.databinding.ContainerBinding;
import app.databinding.FragmentHomePackageBindingImpl;
import app.databinding.TitleBarBindingImpl;
import app.databinding.AccountInfoBinding;
import app.databinding.ShopCategoryBinding;
import app.databinding.AnnounceBinding;
import app.databinding.ShopMineBinding;
import app.databinding.FragmentCallInBinding;
import app.databinding.FragmentWebviewBinding;
import app.databinding.FragmentCallOutBinding;
import app.databinding.ContactDetailBinding;

import java.util.HashMap;

import net.zaltatro.shanyu.R;

/**
 * Only the tag strings and the index table are shared state; both are filled once in static
 * initializers and only read afterwards, so lookups need no locking.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * SparseIntArray.get returns 0 for a missing key, so the indexes start at 1 and 0 means the
   * layout does not belong to this mapper. The initial capacity of 35 matches the 35 entries put
   * below.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(35);

  static {
    // Each index here must match a case label in the switch of getDataBinder. Reusing an index
    // would send two layouts to the same binding class.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_call, 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_contact_detail, 2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_select_server, 3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_sip, 4);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_web, 5);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_account_data_info, 6);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_account_entrance, 7);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_account_moudle, 8);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_account_unlogin, 9);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_account_wx_info, 10);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_autoplay, 11);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_call_in, 12);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_call_out, 13);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_contact, 14);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_contact_detail_calllog, 15);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_contact_detail_info, 16);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_contact_detail_msg, 17);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_device, 18);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_dialer, 19);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_drawer, 20);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home, 21);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home_package, 22);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home_shop, 23);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_shop_order, 24);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_webview, 25);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_background_swipe, 26);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_contact_list, 27);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_dialer_list, 28);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_match_dialer_list, 29);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_autoplay, 30);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_contact_detail_msg, 31);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_dialog_btn, 32);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_url_error, 33);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_dialer_bar, 34);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_title, 35);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // For a layout id not in the table this is 0, the if is skipped and the method returns null
    // instead of throwing.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout id is known, so views from layouts outside this
      // mapper are never required to carry a tag.
      final Object tag = view.getTag();
      // A bound root view without a tag cannot be checked against its layout, so this throws
      // instead of returning null, which would look like an unknown layout.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case compares the tag with one fixed string and builds one binding class. A layout id
      // and tag that disagree mean the view was not inflated from the layout the caller named, so
      // the case throws IllegalArgumentException and reports the tag it got.
      switch(localizedLayoutId) {
        case  1: {
          // equals is called on the literal, so a tag that is not a String simply fails the test
          // and ends in the exception below.
          if("layout/activity_call_0".equals(tag)) {
            // The binding class names do not follow the layout names (activity_call gets
            // FrameBinding), so this switch is the only place that records which class belongs to
            // which layout.
            return new FrameBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_call is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/activity_contact_detail_0".equals(tag)) {
            // activity_contact_detail is bound by ContactDetailBinding; the class must take a
            // DataBindingComponent and a single root View.
            return new ContactDetailBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_contact_detail is invalid. Received: " + tag);
        }
        case  3: {
          if("layout/activity_select_server_0".equals(tag)) {
            // activity_select_server is bound by ServerSettingBinding.
            return new ServerSettingBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_select_server is invalid. Received: " + tag);
        }
        case  4: {
          if("layout/activity_sip_0".equals(tag)) {
            return new ActivitySipBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_sip is invalid. Received: " + tag);
        }
        case  5: {
          if("layout/activity_web_0".equals(tag)) {
            // Some layouts are bound by classes ending in Impl, such as ActivityWebBindingImpl
            // here; the switch names the exact class it instantiates.
            return new ActivityWebBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_web is invalid. Received: " + tag);
        }
        case  6: {
          if("layout/fragment_account_data_info_0".equals(tag)) {
            return new FragmentAccountDataInfoBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_account_data_info is invalid. Received: " + tag);
        }
        case  7: {
          if("layout/fragment_account_entrance_0".equals(tag)) {
            // fragment_account_entrance is bound by WalletBinding and fragment_account_moudle by
            // HelpBinding below; renaming either layout needs a change to its case, its tag string
            // and sKeys.
            return new WalletBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_account_entrance is invalid. Received: " + tag);
        }
        case  8: {
          if("layout/fragment_account_moudle_0".equals(tag)) {
            return new HelpBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_account_moudle is invalid. Received: " + tag);
        }
        case  9: {
          if("layout/fragment_account_unlogin_0".equals(tag)) {
            // fragment_account_unlogin is bound by ContainerBinding.
            return new ContainerBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_account_unlogin is invalid. Received: " + tag);
        }
        case  10: {
          if("layout/fragment_account_wx_info_0".equals(tag)) {
            return new AccountInfoBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_account_wx_info is invalid. Received: " + tag);
        }
        case  11: {
          if("layout/fragment_autoplay_0".equals(tag)) {
            // fragment_autoplay is bound by AnnounceBinding, while layout_autoplay under index 30
            // has its own LayoutAutoplayBinding.
            return new AnnounceBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_autoplay is invalid. Received: " + tag);
        }
        case  12: {
          if("layout/fragment_call_in_0".equals(tag)) {
            return new FragmentCallInBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_call_in is invalid. Received: " + tag);
        }
        case  13: {
          if("layout/fragment_call_out_0".equals(tag)) {
            return new FragmentCallOutBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_call_out is invalid. Received: " + tag);
        }
        case  14: {
          if("layout/fragment_contact_0".equals(tag)) {
            // fragment_contact is bound by ContactsBindingImpl.
            return new ContactsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_contact is invalid. Received: " + tag);
        }
        case  15: {
          if("layout/fragment_contact_detail_calllog_0".equals(tag)) {
            return new CallLogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_contact_detail_calllog is invalid. Received: " + tag);
        }
        case  16: {
          if("layout/fragment_contact_detail_info_0".equals(tag)) {
            // fragment_contact_detail_info is bound by RootLayoutBinding.
            return new RootLayoutBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_contact_detail_info is invalid. Received: " + tag);
        }
        case  17: {
          if("layout/fragment_contact_detail_msg_0".equals(tag)) {
            return new FragmentContactDetailMsgBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_contact_detail_msg is invalid. Received: " + tag);
        }
        case  18: {
          if("layout/fragment_device_0".equals(tag)) {
            return new FragmentDeviceBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_device is invalid. Received: " + tag);
        }
        case  19: {
          if("layout/fragment_dialer_0".equals(tag)) {
            return new FragmentDialerBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_dialer is invalid. Received: " + tag);
        }
        case  20: {
          if("layout/fragment_drawer_0".equals(tag)) {
            // fragment_drawer is bound by AccountBinding.
            return new AccountBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_drawer is invalid. Received: " + tag);
        }
        case  21: {
          if("layout/fragment_home_0".equals(tag)) {
            return new HomeBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
        }
        case  22: {
          if("layout/fragment_home_package_0".equals(tag)) {
            return new FragmentHomePackageBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home_package is invalid. Received: " + tag);
        }
        case  23: {
          if("layout/fragment_home_shop_0".equals(tag)) {
            // fragment_home_shop is bound by ShopCategoryBinding and fragment_shop_order by
            // ShopMineBinding below.
            return new ShopCategoryBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home_shop is invalid. Received: " + tag);
        }
        case  24: {
          if("layout/fragment_shop_order_0".equals(tag)) {
            return new ShopMineBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_shop_order is invalid. Received: " + tag);
        }
        case  25: {
          if("layout/fragment_webview_0".equals(tag)) {
            return new FragmentWebviewBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_webview is invalid. Received: " + tag);
        }
        case  26: {
          // item_background_swipe may exist in both layout-v21 and layout under one R.layout id.
          // Only the tag shows which variant was inflated; both variants hold the same views, so
          // one binding class serves both. The v21 tag is tested first.
          if("layout-v21/item_background_swipe_0".equals(tag)) {
            return new ItemActionBinding(bindingComponent, view);
          }
          if("layout/item_background_swipe_0".equals(tag)) {
            return new ItemActionBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_background_swipe is invalid. Received: " + tag);
        }
        case  27: {
          if("layout/item_contact_list_0".equals(tag)) {
            // item_contact_list is bound by SwipeItemBinding and item_dialer_list by
            // SwipeItemDetailBinding below.
            return new SwipeItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_contact_list is invalid. Received: " + tag);
        }
        case  28: {
          if("layout/item_dialer_list_0".equals(tag)) {
            return new SwipeItemDetailBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_dialer_list is invalid. Received: " + tag);
        }
        case  29: {
          if("layout/item_match_dialer_list_0".equals(tag)) {
            return new ItemMatchDialerListBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_match_dialer_list is invalid. Received: " + tag);
        }
        case  30: {
          if("layout/layout_autoplay_0".equals(tag)) {
            return new LayoutAutoplayBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_autoplay is invalid. Received: " + tag);
        }
        case  31: {
          if("layout/layout_contact_detail_msg_0".equals(tag)) {
            // This binding class takes an array of root views, so the single view is wrapped in a
            // one-element array; the View[] overload below builds the same class for more than one
            // root.
            return new LayoutContactDetailMsgBinding(bindingComponent, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for layout_contact_detail_msg is invalid. Received: " + tag);
        }
        case  32: {
          if("layout/layout_dialog_btn_0".equals(tag)) {
            return new ButtonBarBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_dialog_btn is invalid. Received: " + tag);
        }
        case  33: {
          if("layout/layout_url_error_0".equals(tag)) {
            // layout_url_error is bound by EmptyStateBinding.
            return new EmptyStateBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_url_error is invalid. Received: " + tag);
        }
        case  34: {
          if("layout/view_dialer_bar_0".equals(tag)) {
            // view_dialer_bar is bound by SplitButtonBinding.
            return new SplitButtonBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_dialer_bar is invalid. Received: " + tag);
        }
        case  35: {
          if("layout/view_title_0".equals(tag)) {
            // view_title is bound by TitleBarBindingImpl, the last index in the table; a new
            // layout would take index 36.
            return new TitleBarBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_title is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is unknown; every known index either returns a binding or
    // throws inside its case.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is always present.
    if(views == null || views.length == 0) {
      return null;
    }
    // The same index table is used, but only index 31 has a case here. Any other known layout
    // falls out of the switch and returns null, not an exception.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root view's tag is checked; the other views in the array are passed to the
      // binding unchecked.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  31: {
          if("layout/layout_contact_detail_msg_0".equals(tag)) {
            return new LayoutContactDetailMsgBinding(bindingComponent, views);
          }
          throw new IllegalArgumentException("The tag for layout_contact_detail_msg is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same value used for any tag that is not in the table.
    if (tag == null) {
      return 0;
    }
    // The Integer is unboxed only when it is non-null, so a missing key returns 0 and does not
    // throw.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Tag-to-layout table used only by getLayoutId; it is the reverse of the tags tested in the
   * switch above.
   */
  public static class InnerLayoutIdLookup {
    /**
     * It holds 36 entries, one more than the index table, because item_background_swipe has two
     * tags that map to one R.layout id.
     */
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(36);

    static {
      sKeys.put("layout/activity_call_0", R.layout.activity_call);
      sKeys.put("layout/activity_contact_detail_0", R.layout.activity_contact_detail);
      sKeys.put("layout/activity_select_server_0", R.layout.activity_select_server);
      sKeys.put("layout/activity_sip_0", R.layout.activity_sip);
      sKeys.put("layout/activity_web_0", R.layout.activity_web);
      sKeys.put("layout/fragment_account_data_info_0", R.layout.fragment_account_data_info);
      sKeys.put("layout/fragment_account_entrance_0", R.layout.fragment_account_entrance);
      sKeys.put("layout/fragment_account_moudle_0", R.layout.fragment_account_moudle);
      sKeys.put("layout/fragment_account_unlogin_0", R.layout.fragment_account_unlogin);
      sKeys.put("layout/fragment_account_wx_info_0", R.layout.fragment_account_wx_info);
      sKeys.put("layout/fragment_autoplay_0", R.layout.fragment_autoplay);
      sKeys.put("layout/fragment_call_in_0", R.layout.fragment_call_in);
      sKeys.put("layout/fragment_call_out_0", R.layout.fragment_call_out);
      sKeys.put("layout/fragment_contact_0", R.layout.fragment_contact);
      sKeys.put("layout/fragment_contact_detail_calllog_0", R.layout.fragment_contact_detail_calllog);
      sKeys.put("layout/fragment_contact_detail_info_0", R.layout.fragment_contact_detail_info);
      sKeys.put("layout/fragment_contact_detail_msg_0", R.layout.fragment_contact_detail_msg);
      sKeys.put("layout/fragment_device_0", R.layout.fragment_device);
      sKeys.put("layout/fragment_dialer_0", R.layout.fragment_dialer);
      sKeys.put("layout/fragment_drawer_0", R.layout.fragment_drawer);
      sKeys.put("layout/fragment_home_0", R.layout.fragment_home);
      sKeys.put("layout/fragment_home_package_0", R.layout.fragment_home_package);
      sKeys.put("layout/fragment_home_shop_0", R.layout.fragment_home_shop);
      sKeys.put("layout/fragment_shop_order_0", R.layout.fragment_shop_order);
      sKeys.put("layout/fragment_webview_0", R.layout.fragment_webview);
      // Both item_background_swipe tags map to the same id, so getLayoutId gives the same answer
      // whichever variant was inflated.
      sKeys.put("layout-v21/item_background_swipe_0", R.layout.item_background_swipe);
      sKeys.put("layout/item_background_swipe_0", R.layout.item_background_swipe);
      sKeys.put("layout/item_contact_list_0", R.layout.item_contact_list);
      sKeys.put("layout/item_dialer_list_0", R.layout.item_dialer_list);
      sKeys.put("layout/item_match_dialer_list_0", R.layout.item_match_dialer_list);
      sKeys.put("layout/layout_autoplay_0", R.layout.layout_autoplay);
      sKeys.put("layout/layout_contact_detail_msg_0", R.layout.layout_contact_detail_msg);
      sKeys.put("layout/layout_dialog_btn_0", R.layout.layout_dialog_btn);
      sKeys.put("layout/layout_url_error_0", R.layout.layout_url_error);
      sKeys.put("layout/view_dialer_bar_0", R.layout.view_dialer_bar);
      sKeys.put("layout/view_title_0", R.layout.view_title);
    }
  }
}
