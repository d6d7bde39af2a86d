/*
 * Runs the user menu with three actions. Exit sets result code 3 on the host activity and finishes
 * it. Guide opens GuideActivity with the extra "type" set to 1. Download opens DownloadActivity.
 */
package com.drarevio.tourismapp.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarevio.tourismapp.R;
import com.drarevio.tourismapp.guide.GuideActivity;
import com.drarevio.tourismapp.ui.DownloadActivity;

/**
 * 用户管理下方界面
 */
public class UserBottomFragment extends Fragment implements
        View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.user_manager_fragment, container,
                false);

        // 软件退出
        View closeSoft = rootView.findViewById(R.id.software_close);
        closeSoft.setOnClickListener(this);
        // 引导页显示
        View guideShow = rootView.findViewById(R.id.guide_show);
        guideShow.setOnClickListener(this);
        View dldMap = rootView.findViewById(R.id.dld_map);
        dldMap.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 软件退出
            case R.id.software_close:
                Intent intent = new Intent();
                // The result code 3 and an empty intent are returned to whichever activity started
                // the host.
                getActivity().setResult(3, intent);
                getActivity().finish();
                break;

            // 引导页显示
            case R.id.guide_show:
                intent = new Intent();
                // The extra "type" with the value 1 is the only data GuideActivity receives from
                // this screen.
                intent.putExtra("type", 1);
                intent.setClass(getActivity(), GuideActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.dld_map:
                Intent downloadIntent = new Intent(getActivity(), DownloadActivity.class);
                startActivity(downloadIntent);
                break;
            default:
                break;
        }

    }

}
