/*
 * Runs the search screen's input bar. Typing queries features whose NAME contains the text and
 * lists matching names and addresses as suggestions, while the search button runs a distance-based
 * query and hands the results back to the calling activity. afterTextChanged either resets the
 * container to SearchClassFragment on empty text or posts eChanged, which refills the parallel
 * lists nameString and addressString and shows them in SearchListFragment. searchResultBtn stores
 * its results in MainActivity.list, which SearchResultFragment reads, then finishes the activity
 * with result code 2 and the searched text.
 */
package com.drarevio.tourismapp.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.table.FeatureTable;
import com.drarevio.tourismapp.MainActivity;
import com.drarevio.tourismapp.R;
import com.drarevio.tourismapp.analysis.Tools;
import com.drarevio.tourismapp.control.GetFeatureList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchTopFragment extends Fragment {
    /**
     * Parallel lists: entry i in each comes from the same feature, and both are cleared before
     * every refill.
     */
    private ArrayList<String> nameString ;
    private ArrayList<String> addressString;
    private FeatureTable poiFeatureTable;
    private EditText searchText;
    ImageView  ivDeleteText;
    TextView startSearch;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search_top_fragment, container, false);
        nameString=new ArrayList<>();
        addressString=new ArrayList<>();

        searchText=(EditText)rootView.findViewById(R.id.search_text);
        ImageView searchBack=(ImageView)rootView.findViewById(R.id.search_back);
        searchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back clears the numbered search markers from the map before closing the
                // activity.
                MainActivity.searchGsLayer.removeAll();
                getActivity().finish();
            }
        });
        startSearch=(TextView)rootView.findViewById(R.id.search_start);
        startSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)  {
                    // Empty text starts no search.
                    if(searchText.getText().length()>0)
                    {
                        // Doubling each single quote keeps a quote typed by the user inside the
                        // string literal of the LIKE filter; for example, it's becomes NAME LIKE
                        // ('%it''s%').
                        String s = "NAME LIKE ('%" +searchText.getText().toString().replace("'", "''")+ "%')";
                        searchResultBtn(searchText.getText().toString(), s);
                    }
                }
        });

        ivDeleteText = (ImageView) rootView.findViewById(R.id.ivDeleteText);
        ivDeleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
            }
        });

        searchText=(EditText)rootView.findViewById(R.id.search_text);
        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                {
                    //失去焦点则清除焦点
                    searchText.clearFocus();
                    //隐藏输入法
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm .hideSoftInputFromWindow(searchText.getWindowToken(), 0) ;
                }
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the text returns to the category view and hides the clear and search
                // buttons.
                if(s.length()==0)
                {
                    ivDeleteText.setVisibility(View.GONE);
                    startSearch.setVisibility(View.GONE);
                    nameString.clear();
                    addressString.clear();
                    getActivity().getFragmentManager().beginTransaction().replace(R.id.container,new SearchClassFragment()).commit();
                }
                else {
                    ivDeleteText.setVisibility(View.VISIBLE);
                    startSearch.setVisibility(View.VISIBLE);
                    // Defers the query to a later pass of the handler's looper; each edit posts
                    // another run.
                    handler.post(eChanged);
                }
            }
        });
        return rootView;
    }

    /**
     * Created with the fragment, so it posts to the looper of the thread that built the fragment.
     */
    Handler handler = new Handler();
    Runnable eChanged = new Runnable() {
        public void run() {
            // Reads the text when the runnable runs, so it uses the latest content even if more
            // edits followed the post.
            String data = String.valueOf(searchText.getEditableText());
            String s = "NAME LIKE ('%" +data.replace("'", "''")+ "%')";
            nameString.clear();
            addressString.clear();
            List<Map<String, Object>> searchList=GetFeatureList.getFeatureList(s);
            // Each row must carry both a name and an address entry, since both are converted with
            // toString.
            for (int i = 0; i < searchList.size(); i++){
              String name =searchList.get(i).get("name").toString();
                String address=searchList.get(i).get("address").toString();
                nameString.add(name);
                addressString.add(address);
              }
            // No matches fall back to the category list, the same as empty text.
            if (nameString.size() > 0)
            {
                SearchListFragment searchListFragment=new SearchListFragment();
                Bundle bundle = new Bundle();//用于传值的对象
                bundle.putStringArrayList("name",nameString);
                bundle.putStringArrayList("address",addressString);
                searchListFragment.setArguments(bundle);
                getActivity().getFragmentManager().beginTransaction().replace(R.id.container,searchListFragment).commit();
            }
           else {
                getActivity().getFragmentManager().beginTransaction().replace(R.id.container,new SearchClassFragment()).commit();
            }
        }
    };
    /**
     * sn is the text used as the result title and s is the where-clause. The reference point is
     * the first graphic on MainActivity.graphicsLayer, such as the result highlighted by
     * SearchResultFragment, when there is one, and Tools.getPoint() otherwise.
     */
    public void searchResultBtn(String sn,String s) {

        List<Map<String, Object>> list=new ArrayList<>();
        if(MainActivity.graphicsLayer.getNumberOfGraphics()>0) {
            // Only the first ID is used, and its geometry must be a Point.
            int selectedID = MainActivity.graphicsLayer.getGraphicIDs()[0];
            Graphic selectedGraphic = MainActivity.graphicsLayer.getGraphic(selectedID);
            Point my = (Point) selectedGraphic.getGeometry();
            list = GetFeatureList.getFeatureListByDis(s,my);
        }
        else
        {
            Point my = Tools.getPoint();
            list= GetFeatureList.getFeatureListByDis(s,my);
        }
        // An empty result leaves the activity open and MainActivity.list unchanged.
        if(list.size()>0)
        {
            MainActivity.list=list;
            Bundle bundle = new Bundle();//用于传值的对象
            bundle.putString("name", sn);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            // Result code 2 carries the searched text under the key name.
            getActivity().setResult(2, intent);
            getActivity().finish();
        }
    }
}
