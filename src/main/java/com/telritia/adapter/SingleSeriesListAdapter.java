/*
 * Lists a series' episodes as rows with a title, a comment count, a "new" marker and a grey
 * background for watched ones, reusing rows through a ViewHolder kept in each row's tag. Tapping a
 * row's comment area opens EpisodeViewActivity with the tapped episode's details as extras. The
 * holder field is overwritten by each getView call, so it is valid only while one row is being
 * bound.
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

public class SingleSeriesListAdapter extends ArrayAdapter<Episode> {

	private ArrayList<Episode> episodes;
	private LayoutInflater inflater;
	private Context context;
	private ViewHolder holder;
	
	public SingleSeriesListAdapter(Context ctx, ArrayList<Episode> episodes) {
		super(ctx, R.layout.fragment_videos, episodes);
		
		// The field is still null when the constructor runs, so ctx is always stored here, and the
		// inflater below is taken from it.
		if(this.context == null){
			this.context = ctx;
		}
		
		this.episodes = episodes;
		
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return super.getCount();
	}

	@Override
	public long getItemId(int position) {
		
		return super.getItemId(position);
	}

	@Override
	public Episode getItem(int position) {
		
		return super.getItem(position);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		
		// Only a newly inflated row has its child views looked up; a reused row gets its holder
		// back from the tag.
		if(view == null){
			
			view = inflater.inflate(R.layout.list_episode, null);
			
			holder = new ViewHolder();
			holder.title = (TextView)view.findViewById(R.id.episode_title);
			holder.comment = (ImageView)view.findViewById(R.id.episode_comment);
			holder.commentContainer = (RelativeLayout)view.findViewById(R.id.episode_comment_container);
			holder.commentContainer.setTag(position);			
			holder.commentCount = (TextView)view.findViewById(R.id.episode_comment_count);
			holder.isNew = (TextView)view.findViewById(R.id.episode_is_new);
			
			view.setTag(holder);
		}
		else{
			holder = (ViewHolder) view.getTag();			
		}
		
		Episode e = episodes.get(position);
		
		// Watched values above zero give grey #bbbbbb, and zero or less gives white. Setting a
		// colour in both cases keeps a recycled row from showing the last episode's colour.
		if(e.getWatched() > 0){
			view.setBackgroundColor(Color.parseColor("#bbbbbb"));
		}else{
			view.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		
		// GONE rather than INVISIBLE, so the hidden marker takes no space in the row.
		if(e.isNew()){
			holder.isNew.setVisibility(View.VISIBLE);
		}else{
			holder.isNew.setVisibility(View.GONE);
		}
		
		holder.title.setText(e.getTitle());
		holder.commentCount.setText(Integer.toString(e.getCommentsCount()));
		
		// The listener is replaced on every bind and captures the final position, so the extras
		// come from the episode now shown in the row.
		holder.commentContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Episode episode = episodes.get(position);
				
				Intent intent = new Intent(context, EpisodeViewActivity.class);
				intent.putExtra("videos_id", episode.getVideosId());
				intent.putExtra("id", episode.getId());
				intent.putExtra("title", episode.getTitle());
				intent.putExtra("screenshot", episode.getThumb());
				intent.putExtra("rating", episode.getRating());
				intent.putExtra("partners_id", episode.getPartnersId());
				intent.putExtra("duration", episode.getDuration());
				// NEW_TASK allows starting from a non-activity context, and REORDER_TO_FRONT moves
				// a running EpisodeViewActivity forward rather than adding another.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivity(intent);        								
			}
		});
		
		return view;
	}
	
	private static class ViewHolder{
		
		TextView title, commentCount, isNew;
		ImageView comment;
		RelativeLayout commentContainer;
	}
}
