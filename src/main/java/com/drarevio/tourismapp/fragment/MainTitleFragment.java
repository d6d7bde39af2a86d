/*
 * Title bar of the main screen. Each of its three buttons opens another screen for a result, using
 * MainActivity's request codes so that MainActivity.onActivityResult handles the reply.
 */
package com.drarevio.tourismapp.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarevio.tourismapp.MainActivity;
import com.drarevio.tourismapp.R;
import com.drarevio.tourismapp.ui.OperatorActivity;
import com.drarevio.tourismapp.ui.UserManager;
import com.zf.myzxing.CaptureActivity;

/**
 * 主界面上方：搜索框、扫一扫、用户页
 */
public class MainTitleFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_title_fragment, container, false);
        rootView.findViewById(R.id.main_search).setOnClickListener(this);
        rootView.findViewById(R.id.main_scan).setOnClickListener(this);
        rootView.findViewById(R.id.main_user).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_search:
                // Started through the activity, not the fragment, so the result reaches
                // MainActivity.onActivityResult under this request code.
                getActivity().startActivityForResult(new Intent(getActivity(), OperatorActivity.class),
                        MainActivity.REQUEST_SEARCH);
                break;
            case R.id.main_scan:
                getActivity().startActivityForResult(new Intent(getActivity(), CaptureActivity.class),
                        MainActivity.REQUEST_SCAN);
                break;
            case R.id.main_user:
                getActivity().startActivityForResult(new Intent(getActivity(), UserManager.class),
                        MainActivity.REQUEST_USER);
                break;
            default:
                break;
        }
    }
}
