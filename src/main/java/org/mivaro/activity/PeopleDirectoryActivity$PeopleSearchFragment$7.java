/*
 * Touch listener set on the full-screen progress overlay once it is hidden; returning false
 * consumes nothing and replaces the listener that swallowed touches.
 */
package org.mivaro.activity;

import android.view.MotionEvent;
import android.view.View;

class PeopleDirectoryActivity$PeopleSearchFragment$7
    implements android.view.View.OnTouchListener
{

    final PeopleDirectoryActivity$PeopleSearchFragment fragment;

    PeopleDirectoryActivity$PeopleSearchFragment$7(PeopleDirectoryActivity$PeopleSearchFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        return false;
    }
}
