package android.databinding;

import android.view.View;

import net.zaltatro.uuwifi.DataBinderMapperImpl;

/**
 * The mapper that the databinding 1.3.1 runtime builds in DataBindingUtil and reads TARGET_MIN_SDK
 * from in ViewDataBinding. It hands every lookup on to the app's DataBinderMapperImpl.
 */
public class DataBinderMapper {
    /**
     * The app's minSdkVersion. At 14 and above the binding is kept on the root under the
     * dataBinding id tag, which leaves the plain tag for the layout tags.
     */
    public static final int TARGET_MIN_SDK = 19;

    /**
     * Built on first use. DataBinderMapperImpl extends this class and overrides every lookup, so
     * it never reaches the holder itself.
     */
    private static class ImplHolder {
        static final DataBinderMapperImpl IMPL = new DataBinderMapperImpl();
    }

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return ImplHolder.IMPL.getDataBinder(bindingComponent, view, layoutId);
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return ImplHolder.IMPL.getDataBinder(bindingComponent, views, layoutId);
    }

    public int getLayoutId(String tag) {
        return ImplHolder.IMPL.getLayoutId(tag);
    }

    /**
     * The bindings here have no BR ids to name.
     */
    public String convertBrIdToString(int id) {
        return null;
    }
}
