/*
 * Adapts two parallel lists for a ListView. Row i shows types[i] and titles[i] in the notice_item
 * layout, and recycled rows are reused.
 */
package com.example.hanwha.subAct;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.hanwha.R;

import java.util.List;

// 공지사항 목록 어댑터: 구분(긴급/일반)과 제목
public class ListViewAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<String> types;
    private final List<String> titles;

    public ListViewAdapter(Context context, List<String> types, List<String> titles) {
        this.inflater = LayoutInflater.from(context);
        this.types = types;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // The row count comes from titles alone, so types must be at least as long or getView
        // fails at types.get.
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled row is offered. A reused row gets both texts
            // overwritten below, so no old values remain.
            convertView = inflater.inflate(R.layout.notice_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.noticeType)).setText(types.get(position));
        ((TextView) convertView.findViewById(R.id.noticeTitle)).setText(titles.get(position));
        return convertView;
    }
}
