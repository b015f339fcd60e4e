/*
 * Ends the pattern screen on a click: with a handler set it sends message 18, then calls close,
 * clearTimer and remove in that order; with no handler it only calls remove.
 */
package com.weldera.union.fido.ui.pattern;

import android.view.View;

/**
 * 监听fragment
 */
final class FragmentClickListener implements View.OnClickListener {

    private PatternFragment fragment;

    FragmentClickListener(PatternFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (PatternFragment.handler == null) {
            PatternFragment.remove();
        } else {
            PatternFragment.handler.sendEmptyMessage(18);
            PatternFragment.close();
            PatternFragment.clearTimer();
            PatternFragment.remove();
        }
    }
}
