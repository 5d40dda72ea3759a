/*
 * Tab title for a MagicIndicator navigator that shows one centered, single-line label truncated
 * with an ellipsis. Both constructors set the horizontal padding and then share init. When
 * setSelectedBold is enabled, selecting the tab switches the text paint to fake bold and
 * deselecting switches it back, on top of the base class behavior.
 */
package com.selsarix.miitee.homepage.cloud;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class CustomPagerTitleView extends SimplePagerTitleView {

    private int mPadding;

    public CustomPagerTitleView(Context context) {
        super(context);
        // The default horizontal padding is 10 dp converted to pixels. The second constructor
        // takes pixels directly.
        mPadding = UIUtil.dip2px(context, 10);
        init();
    }

    public CustomPagerTitleView(Context context, int padding) {
        super(context);
        mPadding = padding;
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setPadding(mPadding, 0, mPadding, 0);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Off by default, so selection leaves the text weight unchanged unless setSelectedBold(true)
     * is called.
     */
    private boolean isSelectedBold = false;

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        if (isSelectedBold) {
            getPaint().setFakeBoldText(true);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        if (isSelectedBold) {
            getPaint().setFakeBoldText(false);
        }
    }

    /**
     * Read only on the next selection change. The paint is not updated here, so a tab already
     * shown keeps its weight until then.
     */
    public void setSelectedBold(boolean status) {
        isSelectedBold = status;
    }
}
