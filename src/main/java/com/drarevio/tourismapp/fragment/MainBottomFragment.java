/*
 * Bottom bar of the main screen. The recommended-route and routing buttons replace only the title
 * container and go on the back stack. The switch button flips the static base layers of
 * MainActivity between the vector pair and the image pair.
 */
package com.drarevio.tourismapp.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarevio.tourismapp.MainActivity;
import com.drarevio.tourismapp.R;
import com.drarevio.tourismapp.routing.RoutingFragment;

/**
 * 主界面下方：推荐路线、路线规划、矢量/影像底图切换
 */
public class MainBottomFragment extends Fragment implements View.OnClickListener {
    private TextView switchText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_bottom_fragment, container, false);
        rootView.findViewById(R.id.main_rcmd).setOnClickListener(this);
        rootView.findViewById(R.id.main_route).setOnClickListener(this);
        switchText = (TextView) rootView.findViewById(R.id.main_switch);
        switchText.setOnClickListener(this);
        // The label names the map that the next tap will show, so it is read from the image
        // layer's state every time the view is built.
        switchText.setText(MainActivity.img.isVisible() ? "矢量" : "影像");
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_rcmd:
                // Only the title area is replaced; this bar stays in place beneath the new title.
                getActivity().getFragmentManager().beginTransaction()
                        .replace(R.id.title_fragment, new RcmdFragment()).addToBackStack(null).commit();
                break;
            case R.id.main_route:
                // Only the start name is set; the destination is left to RoutingFragment.
                RoutingFragment routingFragment = new RoutingFragment();
                Bundle bundle = new Bundle();
                bundle.putString("myName", "我的位置");
                routingFragment.setArguments(bundle);
                getActivity().getFragmentManager().beginTransaction()
                        .replace(R.id.title_fragment, routingFragment).addToBackStack(null).commit();
                break;
            case R.id.main_switch:
                // 显示影像时隐藏矢量，反之亦然
                boolean showImg = !MainActivity.img.isVisible();
                // Exactly one pair is visible after each tap, and each base map is switched
                // together with its annotation layer.
                MainActivity.img.setVisible(showImg);
                MainActivity.imgPoi.setVisible(showImg);
                MainActivity.vect.setVisible(!showImg);
                MainActivity.vectPoi.setVisible(!showImg);
                switchText.setText(showImg ? "矢量" : "影像");
                break;
            default:
                break;
        }
    }
}
