/*
 * Plain activity that shows the activity_global_dialog layout, then calls ImmerseModeUtils.open
 * and closeImmerseNavigationBar after setting its content.
 */
package com.ixvivik.flashpaint.base;

import android.app.Activity;
import android.os.Bundle;

import com.ixvivik.flashpaint.ImmerseModeUtils;
import com.ixvivik.flashpaint.R;

public class GlobalDialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_global_dialog);

        ImmerseModeUtils.open(this);
        ImmerseModeUtils.closeImmerseNavigationBar(this);
    }
}
