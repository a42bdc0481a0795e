/*
 * A compound search box built from the view_search layout: an edit text with a search icon and a
 * clear icon inside a rounded, bordered background. The constructors read the colours, hint and
 * text size from searchViewAttr, then inflate the layout and apply them. The view is its own click
 * listener and text watcher. The search icon focuses the field, the clear icon empties it, and
 * afterTextChanged shows the clear icon only while there is text.
 */
package net.zaltatro.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.zaltatro.shanyu.R;
import app.util.DisplayUtils;
import app.util.KeyboardUtils;

/**
 * 功能：自定义搜索控件
 */

public class SearchView extends RelativeLayout implements View.OnClickListener,
        TextWatcher {
    public static final String TAG = SearchView.class.getSimpleName();

    /**
     * inflateLayout sets these four views, so they stay null until initStyle has run.
     */
    public RelativeLayout searchLayout;
    public ImageView searchIcon;
    public ImageView clearIcon;
    public EditText searchEditText;

    /**
     * Gives callers the inner edit text so they can read its text or add their own listeners.
     */
    public EditText getEtSearch() {
        return searchEditText;
    }

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle(context, attrs);
    }

    /**
     * This four-argument RelativeLayout constructor exists only from API 21.
     */
    public SearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initStyle(context, attrs);
    }

    /**
     * The attributes are read and the TypedArray is recycled before inflation; inflateLayout must
     * run before the styling lines below, which use the inflated views. The text size is read in
     * pixels, with a default of 13, and converted with pxToSp because setTextSize(float) takes sp.
     */
    public final void initStyle(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.searchViewAttr);
        int strokeColor = a.getColor(R.styleable.searchViewAttr_stroke_color, context.getResources().getColor(android.R.color.darker_gray));//边框颜色
        int tvColor = a.getColor(R.styleable.searchViewAttr_tv_color, context.getResources().getColor(android.R.color.black));//文字颜色
        int tvHintColor = a.getColor(R.styleable.searchViewAttr_tv_hint_color, context.getResources().getColor(R.color.BaseColorTvHint));//提示语颜色
        String hint = a.getString(R.styleable.searchViewAttr_tv_hint);//提示语
        float dimension = a.getDimension(R.styleable.searchViewAttr_tv_size, 13);//字号
        a.recycle();
        //布局解析
        inflateLayout(context);
        //提示语
        if (TextUtils.isEmpty(hint)) hint = context.getResources().getString(R.string.base_search_tv_hint);

        searchLayout.setBackground(createStrokeDrawable(context, strokeColor));
        searchEditText.setHint(hint);
        searchEditText.setHintTextColor(tvHintColor);
        searchEditText.setTextColor(tvColor);
        searchEditText.setTextSize(DisplayUtils.pxToSp(dimension));
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * With attachToRoot set to true, inflate returns this SearchView, so each lookup searches the
     * children that were just added.
     */
    public final void inflateLayout(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View layout = layoutInflater.inflate(R.layout.view_search, this, true);
        searchLayout = (RelativeLayout) layout.findViewById(R.id.view_search);
        searchIcon = (ImageView) layout.findViewById(R.id.iv_search);
        clearIcon = (ImageView) layout.findViewById(R.id.iv_clear);
        searchEditText = (EditText) layout.findViewById(R.id.et_search);

        searchIcon.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        searchEditText.addTextChangedListener(this);
    }

    /**
     * Builds a transparent rectangle with a 1dp border in the given colour and 2dp rounded
     * corners.
     */
    public final GradientDrawable createStrokeDrawable(Context context, int color) {
        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setStroke(DisplayUtils.dpToPx(1), color);
        shapeDrawable.setShape(GradientDrawable.RECTANGLE);
        shapeDrawable.setColor(context.getResources().getColor(android.R.color.transparent));
        shapeDrawable.setCornerRadius(DisplayUtils.dpToPx(2));
        return shapeDrawable;
    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();
        if (id == R.id.iv_search) {
            searchEditText.requestFocus();
        } else if (id == R.id.iv_clear) {
            searchEditText.setText("");
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

    }

    /**
     * This also runs when the clear icon empties the field, so the clear icon hides itself after
     * use.
     */
    @Override
    public void afterTextChanged(final Editable editable) {
        Log.i(TAG, "afterTextChanged -->" + editable.toString());
        if (editable.length() == 0) {
            clearIcon.setVisibility(GONE);
        } else {
            clearIcon.setVisibility(VISIBLE);
        }
        invalidate();
    }

    public void setIvBg(Drawable drawable) {
        clearIcon.setBackground(drawable);
        searchIcon.setBackground(drawable);
    }

    /**
     * 清除搜索框文字，恢复默认状态，输入框不聚焦
     */
    public void clearSearchText() {
        // Setting empty text triggers afterTextChanged, which hides the clear icon.
        searchEditText.setText("");
        searchEditText.clearFocus();
        //隐藏输入法键盘
        KeyboardUtils.hideKeyboard(searchEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Only the inner edit text loses focus; the superclass clearFocus is not called.
     */
    @Override
    public void clearFocus() {
        searchEditText.clearFocus();
    }

}
