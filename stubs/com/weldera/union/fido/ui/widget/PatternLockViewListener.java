// Stand-in for the FIDO UAF SDK's PatternLockViewListener: told when a drawing starts and when it is complete.
package com.weldera.union.fido.ui.widget;

import java.util.List;

public interface PatternLockViewListener {
    void onStarted();

    void onComplete(List<PatternLockView.Dot> pattern);
}
