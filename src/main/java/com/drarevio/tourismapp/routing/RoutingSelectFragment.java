/*
 * Lets the user pick one endpoint of a route: the start when type is 0, the destination otherwise.
 * The choice can come from saved history, a name search, "我的位置", a QR scan or the map. An empty
 * search box shows the history kept in the "searchSave1" preferences, and typing runs a LIKE query
 * through GetFeatureList; both fill the shared list field that backs ListAdapter. Choosing a row
 * or "我的位置" pops the back stack twice and opens a RoutingFragment carrying the updated
 * myName/desName pair. A row choice is also saved to history as the newest entry.
 */
package com.drarevio.tourismapp.routing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarevio.tourismapp.MainActivity;
import com.drarevio.tourismapp.R;
import com.drarevio.tourismapp.control.GetFeatureList;
import com.drarevio.tourismapp.fragment.ThirdBottomFragment;
import com.drarevio.tourismapp.fragment.ThirdTitleFragment;
import com.zf.myzxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class RoutingSelectFragment extends Fragment implements View.OnClickListener {
    /**
     * Clear-history footer row; it is attached only while history entries are shown and is removed
     * when search results replace them.
     */
    TextView clearFooter;
    ListView listView;
    ListAdapter listAdapter;
    EditText searchText;
    String myName;
    String desName;
    /**
     * 0 means the picked value replaces the start name (myName); any other value replaces the
     * destination name (desName).
     */
    int type;
    /**
     * Rows for the adapter. readHistory refills this object in place, while searchResult assigns a
     * different list, so the adapter always reads the field, never a saved reference.
     */
    private List<String> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.routing_select_layout, container, false);
        // The fragment must be given an arguments bundle; without one getArguments() returns null
        // and these reads throw.
        myName = getArguments().getString("myName");
        desName = getArguments().getString("desName");
        listView = (ListView) rootView.findViewById(R.id.search_history_list);

        ImageView back = (ImageView) rootView.findViewById(R.id.routing_select_back);
        back.setOnClickListener(this);
        TextView myLot = (TextView) rootView.findViewById(R.id.routing_my_location);
        myLot.setOnClickListener(this);
        TextView code = (TextView) rootView.findViewById(R.id.routing_code);
        code.setOnClickListener(this);
        TextView map = (TextView) rootView.findViewById(R.id.routing_select_map);
        map.setOnClickListener(this);

        type = getArguments().getInt("type");
        listAdapter = new ListAdapter(getActivity());
        listView.setAdapter(listAdapter);
        // History must be loaded before buildClearFooter() runs, because it only attaches the
        // clear-history click handler when the list is non-empty.
        readHistory();
        buildClearFooter();
        // With no saved entries there is nothing to clear, so the footer is left off.
        if (list.size() > 0) {
            listView.addFooterView(clearFooter);
        }

        final ImageView ivDeleteText = (ImageView) rootView.findViewById(R.id.routing_ivDeleteText);
        // 点击清除内容图片，清空数据
        ivDeleteText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 清空数据
                searchText.setText("");

                readHistory();
                listAdapter.notifyDataSetChanged();
                // Removing before re-adding keeps at most one footer attached when this runs
                // repeatedly.
                listView.removeFooterView(clearFooter);
                if (list.size() > 0) {
                    listView.addFooterView(clearFooter);
                }
            }
        });

        searchText = (EditText) rootView.findViewById(R.id.routing_search_text);
        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The keyboard is hidden only when the box loses focus; gaining focus changes
                // nothing here.
                if (hasFocus == false) {
                    searchText.clearFocus();
                    //强制隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                }
            }
        });
        // 给输入框添加内容监听器，根据输入框是否有内容显示或隐藏清除图片
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box switches the list back to history; any text hides history and
                // starts a name search instead.
                if (s.length() == 0) {
                    ivDeleteText.setVisibility(View.GONE);
                    readHistory();
                    listAdapter.notifyDataSetChanged();
                    listView.removeFooterView(clearFooter);
                    if (list.size() > 0) {
                        listView.addFooterView(clearFooter);
                    }
                } else {
                    ivDeleteText.setVisibility(View.VISIBLE);
                    // The query is posted to the handler's queue, so it runs after this
                    // text-change callback returns rather than inside it.
                    handler.post(eChanged);
                }
            }

        });
        return rootView;
    }

    Runnable eChanged = new Runnable() {
        public void run() {
            String data = String.valueOf(searchText.getEditableText());
            // 转义单引号，防止输入内容破坏查询语句
            String queryStr = "NAME LIKE ('%" + data.replace("'", "''") + "%')";
            searchResult(queryStr);
        }
    };

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the fragment.
     */
    Handler handler = new Handler();

    public void buildClearFooter() {
        clearFooter = new TextView(getActivity());
        clearFooter.setText("清空历史记录");
        clearFooter.setTextColor(getActivity().getResources().getColor(R.color.black));
        clearFooter.setPadding(0, getResources().getDimensionPixelSize(R.dimen.normal_tb_padding), 0, getResources().getDimensionPixelSize(R.dimen.normal_lr_padding));
        clearFooter.setGravity(Gravity.CENTER);
        // The handler is bound only if history is already loaded when the footer is built; a
        // footer built over an empty list ignores clicks.
        if (list.size() > 0) {
            clearFooter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity()).setTitle("清除")
                            .setMessage("确定删除所有历史记录吗")
                            .setPositiveButton("是",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            SharedPreferences SAVE = getActivity().getSharedPreferences(
                                                    "searchSave1", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor edit = SAVE.edit();
                                            // Clearing wipes every key in the file, sN included,
                                            // so a later readHistory finds zero entries.
                                            edit.clear();
                                            edit.commit();
                                            // The in-memory rows are cleared as well, so the list
                                            // empties at once without rereading preferences.
                                            list.clear();
                                            listView.removeFooterView(clearFooter);
                                            listAdapter.notifyDataSetChanged();
                                        }
                                    })
                            .setNegativeButton("否",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                        }
                                    }).create().show();

                }
            });
        }
    }

    public void searchResult(String s) {
        // The query runs on the calling thread. An empty result leaves the list and footer
        // untouched, so the rows already shown stay visible.
        List<String> result = GetFeatureList.getFeatureListName(s);
        if (result.size() > 0) {
            list = result;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter refresh and footer removal go through runOnUiThread because
                    // views may only be changed on the UI thread.
                    listAdapter.notifyDataSetChanged();
                    listView.removeFooterView(clearFooter);
                }
            });
        }
    }

    public class ListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public ListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View myView = inflater.inflate(R.layout.search_item, null);
            TextView searchName = (TextView) myView.findViewById(R.id.s_name);
            searchName.setText(list.get(position).toString());
            myView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // With type 0 and row "Museum", the new route gets myName "Museum" and keeps
                    // desName; otherwise it keeps myName and gets desName "Museum".
                    if (type == 0) {
                        bundle.putString("myName", list.get(position).toString());
                        bundle.putString("desName", desName);
                    } else {
                        bundle.putString("myName", myName);
                        bundle.putString("desName", list.get(position).toString());
                    }
                    // Two back-stack entries are popped before the new RoutingFragment is pushed
                    // onto the title container with its own back-stack entry.
                    getActivity().getFragmentManager().popBackStack();
                    getActivity().getFragmentManager().popBackStack();
                    RoutingFragment routingFragment = new RoutingFragment();
                    routingFragment.setArguments(bundle);
                    getActivity().getFragmentManager().beginTransaction().replace(R.id.title_fragment, routingFragment).addToBackStack(null).commit();
                    // The chosen name moves to the front of the saved history after the
                    // transaction is committed.
                    writeHistory(list.get(position).toString());
                }
            });
            return myView;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.routing_select_back:
                getActivity().getFragmentManager().popBackStack();
                break;
            case R.id.routing_my_location:
                // Same flow as choosing a row, but the chosen endpoint is the literal "我的位置", and
                // nothing is written to history.
                Bundle bundle = new Bundle();
                if (type == 0) {
                    bundle.putString("myName", "我的位置");
                    bundle.putString("desName", desName);
                } else {
                    bundle.putString("myName", myName);
                    bundle.putString("desName", "我的位置");
                }
                getActivity().getFragmentManager().popBackStack();
                getActivity().getFragmentManager().popBackStack();
                RoutingFragment routingFragment1 = new RoutingFragment();
                routingFragment1.setArguments(bundle);
                getActivity().getFragmentManager().beginTransaction().replace(R.id.title_fragment, routingFragment1).addToBackStack(null).commit();
                break;
            case R.id.routing_code:
                Intent codeIntent = new Intent(getActivity(), CaptureActivity.class);
                if (type == 0) {
                    // "无" marks the endpoint the scan will fill. The other endpoint is kept in
                    // MainActivity static fields because the activity, not this fragment, receives
                    // the REQUEST_ROUTE_SCAN result.
                    MainActivity.myName = "无";
                    MainActivity.desName = desName;
                } else {
                    MainActivity.myName = myName;
                    MainActivity.desName = "无";
                }
                getActivity().startActivityForResult(codeIntent, MainActivity.REQUEST_ROUTE_SCAN);
                break;
            case R.id.routing_select_map:
                Bundle bundle1 = new Bundle();
                bundle1.putString("myName", myName);
                bundle1.putString("desName", desName);
                // One bundle is shared by both fragments, carrying the unchanged names plus
                // typeUse 0 and the current type.
                bundle1.putInt("typeUse", 0);
                bundle1.putInt("type", type);
                ThirdTitleFragment thirdTitleFragment = new ThirdTitleFragment();
                thirdTitleFragment.setArguments(bundle1);
                ThirdBottomFragment thirdBottomFragment = new ThirdBottomFragment();
                thirdBottomFragment.setArguments(bundle1);
                getActivity().getFragmentManager().beginTransaction().replace(R.id.title_fragment, thirdTitleFragment).replace(R.id.bottom_fragment, thirdBottomFragment).addToBackStack(null).commit();
                // map_center belongs to the activity's layout, so it is looked up through
                // getActivity() rather than this fragment's view.
                ImageView centerView = (ImageView) getActivity().findViewById(R.id.map_center);
                MainActivity.mapMode = MainActivity.MapMode.ROATING;
                centerView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the count sN, then keys sName0 to sName(N-1) in order; a missing key adds null. With
     * no saved data N is 0 and the list ends empty.
     */
    public void readHistory() {
        SharedPreferences SAVE = getActivity().getSharedPreferences(
                "searchSave1", Context.MODE_PRIVATE);
        int N = SAVE.getInt("sN", 0);
        list.clear();
        for (int i = 0; i < N; i++) {
            String path = SAVE.getString("sName" + i, null);
            list.add(path);
        }
    }

    /**
     * Saves history newest first with no repeats: stored [A, B, C] plus B becomes [B, A, C], while
     * a new D gives [D, A, B, C] with sN 4.
     */
    public void writeHistory(String name) {
        List<String> listTemp = new ArrayList<>();
        SharedPreferences SAVE = getActivity().getSharedPreferences(
                "searchSave1", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = SAVE.edit();
        int N = SAVE.getInt("sN", 0);
        listTemp.add(name);
        for (int i = 0; i < N; i++) {
            String path = SAVE.getString("sName" + i, "");
            if (!name.equals(path)) {
                listTemp.add(path);
            }
        }
        // When the stored names are distinct, the new count is never below the old sN, so every
        // index readHistory will read is rewritten here.
        editor.putInt("sN", listTemp.size());
        for (int i = 0; i < listTemp.size(); i++) {
            editor.putString("sName" + i, listTemp.get(i));
        }
        editor.commit();
    }
}
