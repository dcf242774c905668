/*
 * Shows a static screen built from the info layout, with no state or handlers of its own.
 */
package org.prinoren.android.rosary;

import android.app.Activity;
import android.os.Bundle;

public class MyInfoActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.info );
    }
}
