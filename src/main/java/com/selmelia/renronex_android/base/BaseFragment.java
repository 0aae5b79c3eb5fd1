/*
 * Base fragment that subclasses extend for shared lifecycle behaviour. Each lifecycle callback
 * logs under one tag. The language is reapplied on creation and on every resume. MobclickAgent
 * page timing opens in onResume and closes in onPause under the subclass's simple name. The class
 * also exposes the host activity typed as BaseAppCompatActivity and three helpers that run
 * back-stacked child-fragment transactions.
 */
package com.selmelia.renronex_android.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmelia.renronex_android.manager.ZhugeSocialManager;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends DialogFragment {
    /**
     * Taken from the runtime class, so a subclass reports its own simple name, not BaseFragment,
     * to the page start and end calls.
     */
    private String className = this.getClass().getSimpleName();

    final String TAG = "BaseFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.w(TAG, "onCreate:" + getClass().getName());
        super.onCreate(savedInstanceState);

        RenroNexUtils.updateLanguage(getContext());
        ZhugeSocialManager.onCreate(getActivity(), ZhugeSocialManager.getTrackPage(getClass().getName())) ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.w(TAG, "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.w(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.w(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    protected BaseAppCompatActivity baseAppCompatActivity;

    /**
     * Returns null when the fragment is not attached, since instanceof is false for null, and also
     * when the host is another Activity type, so callers must check the result.
     */
    public BaseAppCompatActivity getBaseAppCompatActivity() {
        Activity act = getActivity();
        BaseAppCompatActivity appCompatActivity = null;
        if (act != null && act instanceof BaseAppCompatActivity) {
            appCompatActivity = (BaseAppCompatActivity) act;
        }
        return appCompatActivity;
    }

    @Override
    public void onStart() {
        Log.w(TAG, "onStart:" + getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.w(TAG, "onStop:" + getClass().getName());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.w(TAG, "onDestroy:" + getClass().getName());
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Log.w(TAG, "onResume:" + getClass().getName());
        super.onResume();
        RenroNexUtils.updateLanguage(getContext());
        // Pairs with onPageEnd in onPause under the same name. The language update repeats here as
        // well as in onCreate, so it runs again each time the fragment comes back to the
        // foreground.
        MobclickAgent.onPageStart(className);
    }

    @Override
    public void onPause() {
        Log.w(TAG, "onPause:" + getClass().getName());
        super.onPause();
        MobclickAgent.onPageEnd(className);
    }

    /**
     * Replace Child Fragment
     *
     * @param containerId      Container View Id
     * @param addFragment      Add Fragment
     */
    public void replaceChildFragment(int containerId, Fragment addFragment) {
        // Every child transaction is pushed on the child back stack, so popping it undoes the
        // change. Each is committed with commitAllowingStateLoss, so it does not throw after the
        // fragment's state is saved, though the change may then be lost on restore.
        getChildFragmentManager().beginTransaction()
                                 .addToBackStack(null)
                                 .replace(containerId, addFragment)
                                 .commitAllowingStateLoss();
    }

    /**
     * Add Child Fragment
     *
     * @param containerId      Container View Id
     * @param addFragment      Add Fragment
     */
    public void addChildFragment(int containerId, Fragment addFragment) {
        getChildFragmentManager().beginTransaction()
                                 .addToBackStack(null)
                                 .add(containerId, addFragment)
                                 .commitAllowingStateLoss();
    }

    /**
     * Remove Child Fragment
     *
     * @param removeFragment   Remove Fragment
     */
    public void removeChildFragment(Fragment removeFragment) {
        // The removal is itself back-stacked, so popping the stack brings the removed fragment
        // back.
        getChildFragmentManager().beginTransaction()
                                 .addToBackStack(null)
                                 .remove(removeFragment)
                                 .commitAllowingStateLoss();
    }
}
