/*
 * Row carrying the BitrateLevel values offered in the quality dialog. The row label shows the
 * stored quality from SessionState, and only the dialog reads this list.
 */
package com.lordaren.moments.presentation.drawer;

import com.lordaren.moments.R;
import com.lordaren.moments.encoder.BitrateLevel;

import java.util.List;

public abstract class DrawerVideoQualityItem implements DrawerItem {
    static DrawerVideoQualityItem create(List<BitrateLevel> qualities) {
        return new AutoValue_DrawerVideoQualityItem(qualities);
    }

    public abstract List<BitrateLevel> getQualities();

    @Override
    public int getLayoutResId() {
        return R.layout.drawer_video_quality_item;
    }
}
