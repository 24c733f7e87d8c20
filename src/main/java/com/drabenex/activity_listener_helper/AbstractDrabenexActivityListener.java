package com.drabenex.activity_listener_helper;

import android.content.Intent;
import android.os.Bundle;

/** The hooks that Unity's activity calls on its listeners. */
public abstract class AbstractDrabenexActivityListener {
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onNewIntent(Intent newIntent) {
    }
}
