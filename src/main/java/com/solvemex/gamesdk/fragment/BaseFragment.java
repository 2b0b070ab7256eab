/*
 * Base for the floating-menu fragments: onCreate stores the host activity both as a Context and as
 * FloatMenuMainActivity, and creates an ImageLoader, so subclasses can use them from onCreateView
 * onward.
 */
package com.solvemex.gamesdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solvemex.gamesdk.floats.FloatMenuMainActivity;
import com.solvemex.gamesdk.util.ImageLoader;

public class BaseFragment extends Fragment {
    public Context mContext;
    public ImageLoader mImageLoader;
    public FloatMenuMainActivity floatMenuMainActivity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The host must be a FloatMenuMainActivity; any other host makes this cast throw.
        floatMenuMainActivity = (FloatMenuMainActivity)getActivity();
        mImageLoader = new ImageLoader(mContext);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child result of 10021 closes the host and passes the same code on to its caller.
        if (resultCode == 10021) {
            ((Activity) mContext).setResult(resultCode);
            ((Activity) mContext).finish();
        }
    }

    public boolean onBackPressed(boolean action) {
        return action;
    }
}
