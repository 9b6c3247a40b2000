/*
 * Binds a list of AltinciItem objects to rows inflated from the altinci_item layout, copying three
 * strings from each item into three TextViews. Rows are recycled: the first time a row view is
 * inflated, a ViewHolder that caches its three TextViews is stored as the view's tag. Later calls
 * that receive that view read the holder back, so findViewById runs once per row view instead of
 * on every bind.
 */
package com.renrelix.sozluk.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renrelix.sozluk.R;
import com.renrelix.sozluk.data.AltinciItem;

import java.util.List;

public class AltinciAdapter extends ArrayAdapter<AltinciItem>{
    Context context;
 
    public AltinciAdapter(Context context, int resourceId,
                             List<AltinciItem> items) {
        super(context, resourceId, items);
        this.context = context;
    }
 
    /*private view holder class*/
    private class ViewHolder {
        TextView altsayfa_adi;
        TextView icerik_24saat;
        TextView altsayfa_url;
    }
 
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        AltinciItem rowItem = getItem(position);
 
        LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // Inflating with a null parent means the layout root's own layout parameters are not
            // applied; the ListView assigns default ones.
            convertView = mInflater.inflate(R.layout.altinci_item, null);
            holder = new ViewHolder();
            holder.altsayfa_adi = (TextView) convertView.findViewById(R.id.altsayfa_adi);
 
            holder.icerik_24saat = (TextView) convertView.findViewById(R.id.icerik_24saat);
 
            holder.altsayfa_url = (TextView) convertView.findViewById(R.id.altsayfa_url);
 
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
 
        // All three fields are rewritten on every bind, so a recycled row never keeps text from
        // the item it showed before.
        holder.altsayfa_adi.setText(rowItem.getAltsayfa_adi());
 
        holder.icerik_24saat.setText(rowItem.getIcerik_24saat());
        
        holder.altsayfa_url.setText(rowItem.getAltsayfa_url());
        return convertView;
    }
}
