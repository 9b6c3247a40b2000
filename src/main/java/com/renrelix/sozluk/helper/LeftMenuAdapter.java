/*
 * Builds the rows of the left menu from LeftRowItem objects: a title, an icon resource id, and a
 * divider. Inflated rows keep a ViewHolder in their tag, so recycled views skip the findViewById
 * lookups. The divider's visibility depends only on the row's position, not on the item.
 */
package com.renrelix.sozluk.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrelix.sozluk.R;
import com.renrelix.sozluk.data.LeftRowItem;

import java.util.List;

public class LeftMenuAdapter extends ArrayAdapter<LeftRowItem>{
    Context context;
 
    public LeftMenuAdapter(Context context, int resourceId,
                             List<LeftRowItem> items) {
        super(context, resourceId, items);
        this.context = context;
    }
 
    /*private view holder class*/
    private class ViewHolder {
        ImageView imageView;
        TextView txtTitle;
        View divider;
    }
 
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        LeftRowItem rowItem = getItem(position);
 
        LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.leftmenu_item, null);
            holder = new ViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.leftmenu_title);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.imageView = (ImageView) convertView.findViewById(R.id.leftmenu_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
 
        holder.txtTitle.setText(rowItem.getTitle());
 
        // getImageId must return a drawable resource id, because it is passed straight to
        // setImageResource.
        holder.imageView.setImageResource(rowItem.getImageId());
        // Only the fourth row (index 3) shows its divider. The explicit GONE in the else branch is
        // needed because a recycled view that last showed row 3 would otherwise keep its divider
        // visible.
        if(position == 3)
        {
         holder.divider.setVisibility(View.VISIBLE);	
        }
        else
        {
         holder.divider.setVisibility(View.GONE); 	
        }
        return convertView;
    }
}
