package org.prinoren.android.rosary;

import android.app.Activity;

public class MyInfoActivity extends Activity
{

    private void OnCreate()
    {
        setContentView( R.layout.info );
    }
}
