/*
 * Shows genres as rows with a title and a bracketed video count, recycling rows through a
 * ViewHolder stored in each row's tag. The holder field is reassigned on every getView call, so it
 * refers only to the row currently being bound.
 */
package com.telritia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telritia.R;
import com.telritia.model.Genre;

import java.util.ArrayList;

public class GenreListAdapter extends ArrayAdapter<Genre> {

	private LayoutInflater inflater;
	private Context context;
	private ViewHolder holder;
	private ArrayList<Genre> genres;
	
	public GenreListAdapter(Context ctx, ArrayList<Genre> genres) {
		super(ctx, R.layout.fragment_genres, genres);
		
		this.context = ctx;
		this.genres = genres;
		
		this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		
		return super.getCount();
	}

	@Override
	public Genre getItem(int position) {
		
		return super.getItem(position);
	}

	@Override
	public int getPosition(Genre item) {
		
		return super.getPosition(item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Child views are inflated and cached only when no recycled row is offered; a reused row
		// brings its holder in its tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.list_genre, null);
			
			holder = new ViewHolder();
			holder.title = (TextView)convertView.findViewById(R.id.genre_title);
			holder.videos_count = (TextView)convertView.findViewById(R.id.genre_videos_count);
			
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Genre g = genres.get(position);
		holder.title.setText(g.getTitle());
		// The count is wrapped in brackets, so a genre with 12 videos shows "(12)".
		holder.videos_count.setText("(" + g.getVideosCount() + ")");
		
		return convertView;
	}
	
	private static class ViewHolder{
		
		TextView title, videos_count;
	}
}
