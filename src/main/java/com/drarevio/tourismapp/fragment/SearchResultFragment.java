/*
 * Shows the search results held in MainActivity.list as a paged list of VIEW_COUNT rows and lets
 * the user put one page of results on the map. onCreateView connects the list to ListAdapter,
 * which reads the current page through the shared index field. When the results run past one page,
 * it also adds a footer with previous and next controls, and checkButton keeps those controls and
 * the page label in step with index. Both the show-points button and a row tap clear the two map
 * graphics layers, draw the page's results with numbered icons, highlight one result, centre the
 * map on it and swap in the title and bottom fragments for search mode. Destroying the fragment
 * starts OperatorActivity for a search result.
 */
package com.drarevio.tourismapp.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.drarevio.tourismapp.MainActivity;
import com.drarevio.tourismapp.R;
import com.drarevio.tourismapp.analysis.AsyncSpotLayer;
import com.drarevio.tourismapp.ui.OperatorActivity;

import java.util.List;
import java.util.Map;

public class SearchResultFragment extends Fragment {
    /**
     * Refers to the same list object as MainActivity.list, so it holds whatever the last
     * successful search stored there.
     */
    private List<Map<String, Object>> list;
    public TextView next;
    public TextView before;
    /**
     * Zero-based page number; the adapter, checkButton and both map handlers read rows from
     * index*VIEW_COUNT onward.
     */
    public int index = 0;
    /**
     * Rows per page; each row on a page also takes its icon from AsyncSpotLayer.SPOT_RES by its
     * position, 0 to VIEW_COUNT-1.
     */
    public static int VIEW_COUNT = 10;
    TextView sPage;
    String searchName;
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
   View rootView=inflater.inflate(R.layout.search_result_list, container, false);
   final ListView lv=(ListView)rootView.findViewById(R.id.search_result_list);
    TextView title=(TextView)rootView.findViewById(R.id.search_name);
    Bundle bundle = getArguments();//从activity传过来的Bundle
    searchName=bundle.getString("name");
    // The title keeps its layout text when the caller passed no name.
    if(searchName!=null)
    {
    title.setText(bundle.getString("name"));
    }
    ImageView back=(ImageView)rootView.findViewById(R.id.search_class_back);
    back.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().getFragmentManager().popBackStack();
        }
    });
    // Reads the results that SearchTopFragment.searchResultBtn stored before this fragment was
    // shown.
    list= MainActivity.list;

    final ListAdapter listAdapter=new ListAdapter(getActivity());
    lv.setAdapter(listAdapter);

    final View footView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_foot_layout, null);
    // The pager footer, and with it next, before and sPage, exists only past one page: 10 results
    // with VIEW_COUNT 10 get no footer, while 11 results get two pages.
    if(list.size()>VIEW_COUNT)
    {
        lv.addFooterView(footView);
        next=(TextView)footView.findViewById(R.id.search_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on checkButton having disabled next on the last page, which keeps index
                // within the page range; notifyDataSetChanged makes the adapter re-read getCount
                // for the new page.
                index++;
                listAdapter.notifyDataSetChanged();
                checkButton();
            }
        });
        before=(TextView)footView.findViewById(R.id.search_before);
        before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index--;
                listAdapter.notifyDataSetChanged();
                checkButton();
            }
        });
        sPage=(TextView)footView.findViewById(R.id.search_page);
        checkButton();
    }

    TextView sTap=(TextView)rootView.findViewById(R.id.search_tap);
    // The tally counts all results, not only the current page.
    sTap.setText("共找到"+list.size()+"条结果");
    ImageView showPoints=(ImageView)rootView.findViewById(R.id.show_point);
    showPoints.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity.graphicsLayer.removeAll();
            MainActivity.searchGsLayer.removeAll();
           // Half the intrinsic height of the search marker's drawable becomes the vertical offset
           // of each numbered icon.
           int height= MainActivity.searchMarkerSymbol.getDrawable().getIntrinsicHeight();
            int n=VIEW_COUNT;

            // The last page may be short: 23 results on page index 2 give n = 23 - 20 = 3 icons.
            if(list.size()-index*VIEW_COUNT<VIEW_COUNT)
            {
                n=list.size()-index*VIEW_COUNT;
            }
            // The page's first result gets the selected marker and the map centres on it; its
            // geometry must be a Point for the cast.
            Graphic g=(Graphic) list.get(index*VIEW_COUNT).get("gc");
            Graphic gcs=new Graphic(g.getGeometry(),MainActivity.selectedMarkerSymbol,g.getAttributes());
            MainActivity.graphicsLayer.addGraphic(gcs);
            MainActivity.mapView.centerAt((Point) gcs.getGeometry(), true);
            // Icon i is SPOT_RES[i], so the numbering restarts on every page and matches the row
            // icons set in getView.
            for (int i = 0; i< n; i++) {
                Graphic graphic = (Graphic) list.get(index*VIEW_COUNT + i).get("gc");
                PictureMarkerSymbol searchTenSymbol = new PictureMarkerSymbol(getResources().getDrawable(AsyncSpotLayer.SPOT_RES[i]));
                searchTenSymbol.setOffsetY(height/2);
                Graphic gcp = new Graphic(graphic.getGeometry(), searchTenSymbol, graphic.getAttributes());
                MainActivity.searchGsLayer.addGraphic(gcp);
            }

            SecondTitleFragment searchTitle=new SecondTitleFragment();
            Bundle bundle = new Bundle();//用于传值的对象
            bundle.putString("name", gcs.getAttributeValue("NAME").toString());
            bundle.putInt("type", 1);
            searchTitle.setArguments(bundle);
            // Both replacements share one back-stack entry, so a single pop undoes them together.
            getActivity().getFragmentManager().beginTransaction().replace(R.id.title_fragment,searchTitle,"SearchToolbar")
                    .replace(R.id.bottom_fragment,new AttribureFragment(),"SearchBottomBar").addToBackStack(null).commit();
            // Puts MainActivity into its search map mode once the fragments are swapped.
            MainActivity.mapMode= MainActivity.MapMode.SEAECH;
        }
    });

    return rootView;
}
    /**
     * Sets the pager from index: the first page disables before, a page with at most VIEW_COUNT
     * rows left disables next, and any other page enables both. With 23 results, index 1 leaves 13
     * rows so both are enabled, and index 2 leaves 3 so next is disabled. Called only when the
     * footer exists, since before, next and sPage stay unset otherwise.
     */
    public void checkButton()
    {
        if(index==0)
        {
            before.setTextColor(Color.LTGRAY);
            before.setEnabled(false);
            next.setTextColor(Color.BLACK);
            next.setEnabled(true);
        }
        else if((list.size()-index*VIEW_COUNT)<=VIEW_COUNT)
        {
            before.setTextColor(Color.BLACK);
            before.setEnabled(true);
            next.setTextColor(Color.LTGRAY);
            next.setEnabled(false);
        }
        else
        {
            before.setTextColor(Color.BLACK);
            before.setEnabled(true);
            next.setTextColor(Color.BLACK);
            next.setEnabled(true);
        }
        // The label counts pages from one.
        sPage.setText("第"+(index+1)+"页");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each destruction of this fragment starts OperatorActivity with type 1, and the hosting
        // activity receives its result under MainActivity.REQUEST_SEARCH.
        Intent searchIntent=new Intent(getActivity(), OperatorActivity.class);
        searchIntent.putExtra("type",1);
        getActivity().startActivityForResult(searchIntent, MainActivity.REQUEST_SEARCH);
    }

    /**
     * Adapts only the current page of list, mapping row position to list index
     * index*VIEW_COUNT+position.
     */
    public class ListAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    public class ViewHolder {
        public ImageView  leftImg;
        public TextView  sName;
        public TextView  sAddress;
        public TextView  distance;
    }

    public ListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        // number of items shown on the current page
        int ori=VIEW_COUNT*index;
        // For example, 23 results on index 2 give ori 20 and 3 remaining rows, so 3; otherwise a
        // full VIEW_COUNT.
        return list.size()-ori<VIEW_COUNT?list.size()-ori:VIEW_COUNT;
    }

    public Object getItem(final int i) {
        return list.get(index*VIEW_COUNT+i);
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
    /**
     * Position within the page, not the index in list.
     */
    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View convertView, final ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Rows are recycled: a new view is inflated, and its children are cached in a ViewHolder
        // tag, only when no view is offered for reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_item, null);
            holder = new ViewHolder();

            holder.leftImg = (ImageView) convertView.findViewById(R.id.pic_index_id);
            holder.sName = (TextView) convertView.findViewById(R.id.s_name);
            holder.sAddress = (TextView) convertView.findViewById(R.id.s_address);
            holder.distance=(TextView) convertView.findViewById(R.id.dis_to_here);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.leftImg.setImageResource(AsyncSpotLayer.SPOT_RES[position]);
        holder.sName.setText(list.get(index*VIEW_COUNT+position).get("name").toString());
          // A missing address or distance clears the field, since a recycled row may still show
          // the previous result's text.
          if((list.get(index*VIEW_COUNT+position).get("address"))!=null)
          {holder.sAddress.setText(list.get(index*VIEW_COUNT+position).get("address").toString());}
          else{
              holder.sAddress.setText("");
          }
        if((list.get(index*VIEW_COUNT+position).get("dis"))!=null)
        {
            double dis=(double)list.get(index*VIEW_COUNT+position).get("dis");
            // Distances are in metres: 850.7 shows as 850米 (truncated), and 1234 as 1.23千米.
            if(dis<1000)
            {
                holder.distance.setText((int)dis+"米");
            }
            else
            {
                dis=dis/1000;
                holder.distance.setText(String.format("%.2f", dis)+"千米");
            }
        }
        else{
            holder.distance.setText("");
        }
        // Runs the same map update as the show-points button, except that the tapped row, not the
        // page's first result, is highlighted and centred.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.graphicsLayer.removeAll();
                MainActivity.searchGsLayer.removeAll();
                int height= MainActivity.searchMarkerSymbol.getDrawable().getIntrinsicHeight();
                Graphic graphic_select=(Graphic) list.get(position+index*VIEW_COUNT).get("gc");
                Graphic gcs=new Graphic(graphic_select.getGeometry(),MainActivity.selectedMarkerSymbol,graphic_select.getAttributes());
                MainActivity.mapView.centerAt((Point) graphic_select.getGeometry(), true);
                MainActivity.graphicsLayer.addGraphic(gcs);

                int n=VIEW_COUNT;
                if(list.size()-index*VIEW_COUNT<VIEW_COUNT)
                {
                    n=list.size()-index*VIEW_COUNT;
                }
                for (int i = 0; i< n; i++) {
                    Graphic graphic = (Graphic) list.get(index*VIEW_COUNT + i).get("gc");
                    PictureMarkerSymbol searchTenSymbol = new PictureMarkerSymbol(getResources().getDrawable(AsyncSpotLayer.SPOT_RES[i]));
                    searchTenSymbol.setOffsetY(height/2);
                    Graphic gcp = new Graphic(graphic.getGeometry(), searchTenSymbol, graphic.getAttributes());
                    MainActivity.searchGsLayer.addGraphic(gcp);
                }

                SecondTitleFragment searchTitle=new SecondTitleFragment();
                Bundle bundle = new Bundle();//用于传值的对象
                bundle.putString("name", gcs.getAttributeValue("NAME").toString());
                bundle.putInt("type",1);
                searchTitle.setArguments(bundle);
                getActivity().getFragmentManager().beginTransaction().replace(R.id.title_fragment,searchTitle,"SearchToolbar")
                        .replace(R.id.bottom_fragment,new AttribureFragment(),"SearchBottomBar").addToBackStack(null).commit();
                MainActivity.mapMode=MainActivity.MapMode.SEAECH;
            }
        });
        return convertView;
    }
}
}
