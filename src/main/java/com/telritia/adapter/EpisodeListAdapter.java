/*
 * Shows a list of episodes as rows, each with a title, a comment count, a "new" marker, and a grey
 * background once the episode has been watched. Rows are recycled through a ViewHolder kept in
 * each row's tag, so child views are looked up only when a row is first inflated. Tapping a row's
 * comment area starts EpisodeViewActivity with that episode's fields passed as intent extras. The
 * same list backs both the ArrayAdapter count and the direct lookups by position.
 */
package com.telritia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telritia.EpisodeViewActivity;
import com.telritia.R;
import com.telritia.model.Episode;

import java.util.ArrayList;

public class EpisodeListAdapter extends ArrayAdapter<Episode> {

	private ArrayList<Episode> episodeList = null;
	private Context context = null;
	private LayoutInflater inflater;
	
	public EpisodeListAdapter(Context c, ArrayList<Episode> list) {
		super(c, 0, list);
		
		context = c;
		// The same list instance is given to super and kept here, so the count from super and
		// episodeList.get(position) read the same data.
		episodeList = list;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public Episode getItem(int index) {
		return super.getItem(index);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// A null convertView means no row can be reused, so one is inflated and its child views
		// are cached in a new holder; otherwise the cached holder is read back from the tag.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.list_episode, null);
			
			holder = new ViewHolder();
			holder.title = (TextView)convertView.findViewById(R.id.episode_title);
			holder.commentIcon = (ImageView)convertView.findViewById(R.id.episode_comment);
			holder.commentContainer = (RelativeLayout)convertView.findViewById(R.id.episode_comment_container);
			holder.commentContainer.setTag(position);
			holder.commentCount = (TextView)convertView.findViewById(R.id.episode_comment_count);
			holder.isNew = (TextView)convertView.findViewById(R.id.episode_is_new);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Episode e = episodeList.get(position);
		
		// Any watched value above zero counts as watched: 1 or 3 give grey #bbbbbb, and 0 gives
		// white. Both branches set a colour, so a recycled row never keeps the previous item's
		// shade.
		if(e.getWatched() > 0){
			convertView.setBackgroundColor(Color.parseColor("#bbbbbb"));
		}else{
			convertView.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		
		if(e.isNew()){
			holder.isNew.setVisibility(View.VISIBLE);
		}else{
			holder.isNew.setVisibility(View.GONE);	
		}
		
		holder.title.setText(e.getTitle());
		holder.commentCount.setText(Integer.toString(e.getCommentsCount()));
		// A new listener is set on every bind, so a recycled row opens the episode at its current
		// position rather than the one it first showed.
		holder.commentContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Episode episode = episodeList.get(position);
				
				Intent intent = new Intent(context, EpisodeViewActivity.class);
				intent.putExtra("videos_id", episode.getVideosId());
				intent.putExtra("id", episode.getId());
				intent.putExtra("title", episode.getTitle());
				intent.putExtra("screenshot", episode.getThumb());
				intent.putExtra("rating", episode.getRating());
				intent.putExtra("partners_id", episode.getPartnersId());
				intent.putExtra("duration", episode.getDuration());
				// NEW_TASK lets startActivity run from a non-activity context, and
				// REORDER_TO_FRONT brings an existing EpisodeViewActivity forward instead of
				// stacking another.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivity(intent);        								
			}
		});
		
		return convertView;
	}

	private static class ViewHolder{
		
		TextView title, commentCount, isNew;
		ImageView commentIcon;
		RelativeLayout commentContainer;
	}
}
