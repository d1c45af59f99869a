/*
 * Builds the pager's three pages as ListViews over the shared AllFiles lists, choosing the list by
 * position. Each page's adapter works on its own copy of its list. Later changes to AllFiles
 * therefore show only when an "ACTION_REFRESH" broadcast makes the page's receiver reload from
 * AllFiles. The receiver is registered when a page is made, kept in the view's tag, and
 * unregistered by destroyItem along with the view.
 */
package com.garverix.statusdownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * One page a tab: the status pictures, the status videos and the saved files from AllFiles. A tap
 * opens the file's preview, and each page reloads its list on the "ACTION_REFRESH" broadcast.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private Context context;

    public ViewPagerAdapter(Context context)
    {
        this.context = context;
    }

    /**
     * Positions 0 and 1 give images and videos; any other position, including 2, gives the saved
     * list.
     */
    private static ArrayList<FileType> files(int position)
    {
        return position == 0 ? AllFiles.imageFiles : position == 1 ? AllFiles.videoFiles : AllFiles.savedFiles;
    }

    @Override
    public int getCount() {
        // The page count follows the title array, so pages and tab titles stay equal in number.
        return AllFiles.Title_Names.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return AllFiles.Title_Names[position];
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the ListView itself as the page key, so identity is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        ListView list = new ListView(context);
        // The copy is needed because ArrayAdapter works on the list it is given. Without it, clear
        // in the receiver would empty AllFiles itself before addAll read from it.
        final ArrayAdapter<FileType> adapter = new ArrayAdapter<FileType>(context, R.layout.file_item, R.id.file_name, new ArrayList<>(files(position))) {
            @NonNull
            @Override
            public View getView(int i, View convertView, @NonNull ViewGroup parent) {
                View row = super.getView(i, convertView, parent);
                FileType file = getItem(i);
                ((TextView)row.findViewById(R.id.file_name)).setText(file.name);
                ((ImageView)row.findViewById(R.id.file_image)).setImageURI(file.type.equals("mp4") ? null : Uri.parse(file.path));
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                FileType file = adapter.getItem(i);
                Intent intent = new Intent(context, PreviewActivity.class);
                intent.putExtra("path", file.path);
                // Anything that is not mp4, gif included, opens as an image.
                intent.putExtra("type", file.type.equals("mp4") ? "video" : "image");
                context.startActivity(intent);
            }
        });

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                adapter.clear();
                adapter.addAll(files(position));
            }
        };
        context.registerReceiver(receiver, new IntentFilter("ACTION_REFRESH"));
        // The tag carries the receiver to destroyItem, which is handed only the view.
        list.setTag(receiver);
        container.addView(list);
        return list;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        context.unregisterReceiver((BroadcastReceiver)((View)object).getTag());
        container.removeView((View)object);
    }
}
