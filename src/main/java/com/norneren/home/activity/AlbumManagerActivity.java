/*
 * Declares an activity whose creation only runs the base class setup and sets no layout of its
 * own.
 */
package com.norneren.home.activity;

import android.os.Bundle;

import com.norneren.client.base.LemePLVBaseActivity;

public class AlbumManagerActivity extends LemePLVBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
