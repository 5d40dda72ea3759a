// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served): what a player draws its
// frames on. This player always renders on a TextureView.
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    public static final int TEXTURE = 0;

    private GSYVideoType() {
    }

    /**
     * Always TEXTURE in this stub; the library returns whatever render type setRenderType last
     * set.
     */
    public static int getRenderType() {
        return TEXTURE;
    }
}
