/*
 * Registers this PosScreen activity as Global.posBase once the base class has created it.
 */
package com.taldavik.accapp;

import android.os.Bundle;

public class PosDisplay extends PosScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Global.posBase = this;
    }

}
