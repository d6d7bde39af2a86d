/*
 * Backs a grid with one cell per entry of the URL list. Each picture loads through the shared
 * ImageLoader, and the name at the same position in the name list labels it. Tapping a cell hands
 * the whole URL list and the cell's position to ImagePagerActivity, under the extra keys that
 * activity reads back.
 */
package com.drarevio.tourismapp.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarevio.tourismapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One cell per picture URL: the picture with its name below; a tap opens ImagePagerActivity at
 * that picture.
 */
public class GridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> urls;
    private ArrayList<String> names;

    public GridAdapter(Context context, ArrayList<String> urls, ArrayList<String> names) {
        this.context = context;
        this.urls = urls;
        this.names = names;
    }

    @Override
    public int getCount() {
        // The cell count follows the URL list alone, so extra names are ignored and missing ones
        // show as empty text.
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; its picture, text and click listener are all
        // replaced below, so nothing from its old position stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.grid_image);
        TextView nameView = (TextView) convertView.findViewById(R.id.grid_name);
        ImageLoader.getInstance().displayImage(urls.get(position), imageView);
        // The name list may be shorter than the URL list.
        nameView.setText(position < names.size() ? names.get(position) : "");
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImagePagerActivity.class);
                // These keys must match the ones ImagePagerActivity reads; the index is the cell's
                // position in the URL list.
                intent.putExtra("image_urls", urls);
                intent.putExtra("image_index", position);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
