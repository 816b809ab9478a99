/*
 * Contract for a video activity host that registers user-state listeners and receives activity
 * results by request and result code.
 */
package app.video;

import android.content.Intent;

import com.tencent.tbs.video.interfaces.IUserStateChangedListener;

public interface VideoActivityHost
{
    void addUserStateListener(final IUserStateChangedListener listener);

    void onActivityResult(final int requestCode, final int resultCode, final Intent data);
}
