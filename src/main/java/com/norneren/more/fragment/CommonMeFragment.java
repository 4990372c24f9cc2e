/*
 * An empty fragment subclass whose init inflates nothing and returns null instead of a view.
 */
package com.norneren.more.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norneren.client.base.LemePLVBaseFragment;

public class CommonMeFragment extends LemePLVBaseFragment {
    @Override
    public View init(LayoutInflater inflater, ViewGroup container) {
        return null;
    }
}
