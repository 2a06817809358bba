/*
 * Fills a grid with video cells that show a title with its year, a "new" label whose text depends
 * on the video type, and a thumbnail loaded through ImageLoader. Cells are recycled via a
 * ViewHolder in each view's tag. The videos list is read directly for the count, the items and the
 * binding. One ImageLoader is created per adapter and shared by all of its cells.
 */
package com.telritia.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telritia.ImageLoader;
import com.telritia.R;
import com.telritia.model.Video;

import java.util.List;

public class VideoGridAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * The wildcard lets a list of any Video subtype be passed in; this adapter only reads from it.
	 */
	private List<? extends Video> videos;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	
	public VideoGridAdapter(Context c, List<? extends Video> videos) 
	{
		if(context == null)
			context = c;
		
		this.videos = videos;
		imageLoader = new ImageLoader(c);
		
		inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// The count, the items and the cells all read this list, so its current size sets how many
		// cells the grid asks for.
		return videos.size();
	}

	public Object getItem(int pos) {
		
		return videos.get(pos);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup container) {
		
		ViewHolder holder;
		
		if(convertView == null){
			
			convertView = inflater.inflate(R.layout.grid_video, null);
			
			holder = new ViewHolder();
			holder.titleWithYear = (TextView)convertView.findViewById(R.id.title);
			holder.thumb = (ImageView)convertView.findViewById(R.id.thumb);
			holder.isNew = (TextView)convertView.findViewById(R.id.isNew);
			
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		Video v = videos.get(position);
		
		// HTML entities in the title are decoded. For example, "A &amp; B" with year "2010" gives
		// "A & B (2010) ". With a null year, only the title is shown.
		String titleWithYear = "" + Html.fromHtml(v.getTitle()) + (v.getYear() != null ? (" (" + v.getYear() + ") ") : "");
		holder.titleWithYear.setText(titleWithYear);
		
		// The "movies" type gets the label "nowość", and any other type gets "nowy odcinek". Both
		// branches hide the label when the video is not new, so recycled cells do not keep an old
		// label.
		if(v.getType().equals("movies")){
			
			if(v.isNew()){
			
				holder.isNew.setVisibility(View.VISIBLE);
				holder.isNew.setText("nowość");
			}
			else{
				
				holder.isNew.setVisibility(View.GONE);
			}
		}
		else{
			
			if(v.isNew()){
				
				holder.isNew.setVisibility(View.VISIBLE);
				holder.isNew.setText("nowy odcinek");
			}
			else{
				
				holder.isNew.setVisibility(View.GONE);
			}
		}
		
		// The thumbnail is loaded only when the inflated layout has a view with id thumb;
		// otherwise this step is skipped.
		if(holder.thumb != null){
			
			imageLoader.DisplayImage(v.getThumb(), holder.thumb);
		}
		
		return convertView;
	}

	private static class ViewHolder{
		
		TextView titleWithYear, isNew;
		ImageView thumb;
	}
}
