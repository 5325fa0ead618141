/*
 * Touch listener set on the full-screen progress overlay while it shows; returning true consumes
 * each touch so that taps do not reach the views beneath it.
 */
package org.mivaro.activity;

import android.view.MotionEvent;
import android.view.View;

class PeopleDirectoryActivity$PeopleSearchFragment$6
    implements android.view.View.OnTouchListener
{

    final PeopleDirectoryActivity$PeopleSearchFragment fragment;

    PeopleDirectoryActivity$PeopleSearchFragment$6(PeopleDirectoryActivity$PeopleSearchFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        return true;
    }
}
