/*
 * Shows a list of languages and passes the one the user touches to a listener. The fragment builds
 * a vertical RecyclerView with dividers and a LanguageAdapter. It registers itself as the
 * adapter's country listener and forwards each touched country string to the
 * OnUserSelectLanguageInterface set by the host.
 */
package com.selmelia.renronex_android.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.setting.adapter.LanguageAdapter;
import com.selmelia.renronex_android.setting.dao.OnUserSelectLanguageInterface;
import com.view.DividerItemDecoration;

public class ChangeLanguageFragment extends Fragment implements LanguageAdapter.onCountryListener {

    private RecyclerView languageListRV;
    private LanguageAdapter mLanguageAdapter;
    private OnUserSelectLanguageInterface mLanguageInterface;

    /**
     * The host must call this before the user can touch a row, because onTouch calls the listener
     * with no null check.
     */
    public void setLanguageListener(OnUserSelectLanguageInterface languageInterface) {
        this.mLanguageInterface = languageInterface;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting_language, container, false);
        initView(v);
        initRecycler();
        initListener();
        return v;
    }

    private void initRecycler() {
        languageListRV.setLayoutManager(new LinearLayoutManager(getContext()));
        languageListRV.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        mLanguageAdapter = new LanguageAdapter(getContext());
        languageListRV.setAdapter(mLanguageAdapter);
        // The list itself does not take focus.
        languageListRV.setFocusable(false);
    }

    private void initListener() {
        mLanguageAdapter.setOnCountryListener(this);
    }

    private void initView(View v) {
        languageListRV = (RecyclerView) v.findViewById(R.id.rv_LanguageList);
    }

    /**
     * Called by the adapter when a row is touched. The country string goes unchanged to the host's
     * complete callback.
     */
    @Override
    public void onTouch(String country) {
        mLanguageInterface.complete(country);
    }
}
