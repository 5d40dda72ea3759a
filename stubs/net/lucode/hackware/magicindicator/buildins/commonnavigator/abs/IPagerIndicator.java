// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served): the mark under the
// titles of a CommonNavigator, told where the titles are and how the pager moves.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/**
 * The library's onPositionDataProvide takes PositionData, not Rect.
 */
public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** The titles' bounds, in the navigator's coordinates. */
    void onPositionDataProvide(List<Rect> titleBounds);
}
