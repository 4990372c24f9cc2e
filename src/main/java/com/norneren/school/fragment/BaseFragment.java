/*
 * Gives fragments one blocking progress dialog that is shown, hidden and released in step with the
 * hosting activity.
 */
package com.norneren.school.fragment;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    /**
     * 加载框，可以在启动网络请求的时候显示，网络请求成功后恢复
     */
    private static ProgressDialog pd;

    /**
     * 刷新全部的UI界面
     */
    public void refreshDataByClassId(String classid) {
    }

    protected void showMyProgress(String msg) {
        // pd is static and shared by all fragments, so a dialog owned by another activity is
        // dropped and rebuilt here.
        if (pd != null && pd.getOwnerActivity() != getActivity()) {
            pd = null;
        }
        if (pd == null) {
            pd = new ProgressDialog(getActivity());
            pd.setOwnerActivity(getActivity());
            pd.setCancelable(false);
        }

        pd.setMessage(msg);
        pd.show();
    }

    protected void hideMyProgress() {
        // A dialog that exists but isn't showing stays for reuse.
        if (pd != null && pd.isShowing()) {
            pd.cancel();
            pd = null;
        }
    }

    @Override
    public void onDestroy() {
        // Only the owning activity's finish or recreation releases the dialog.
        if (pd != null && getActivity() != null && pd.getOwnerActivity() == getActivity()
                && (getActivity().isFinishing() || getActivity().isChangingConfigurations())) {
            pd.dismiss();
            pd = null;
        }
        super.onDestroy();
    }

}
