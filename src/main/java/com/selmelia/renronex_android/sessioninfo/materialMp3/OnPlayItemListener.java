/*
 * Callback that passes the chosen MP3 item up from a list row.
 */
package com.selmelia.renronex_android.sessioninfo.materialMp3;

import com.obleno.common.data.MaterialMp3Data;

public interface OnPlayItemListener {
    public void onPlay(MaterialMp3Data.MaterialMp3Item mp3Item);
}
