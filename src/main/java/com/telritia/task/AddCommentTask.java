/*
 * Posts a comment or a reply in the background and, when the server accepts it, shows it at once
 * at the top of the given layout without reloading the list. The new row is built locally from the
 * text that was sent, with fixed login and time labels rather than values from the server.
 */
package com.telritia.task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telritia.R;
import com.telritia.model.Comment;

public class AddCommentTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;

    private LinearLayout list;

    private int videos_id;
    private int episodes_id;
    private int parent_id;
    private String comment;

    public AddCommentTask(Context context, LinearLayout list, int videos_id, int episodes_id, int parent_id, String comment) {
        this.context = context;
        this.list = list;

        this.videos_id = videos_id;
        this.episodes_id = episodes_id;

        this.parent_id = parent_id;

        this.comment = comment;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Any exception from the call is swallowed and leaves false, so a failed post adds no row
        // and shows nothing.
        boolean response = false;

        try {
            response = new Comment().add(this.videos_id, this.episodes_id, this.parent_id, this.comment);
        } catch (Exception e) {}

        return response;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // result is never null here, because doInBackground always returns a boxed boolean, so the
        // unboxing cannot throw.
        if (result) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;
            TextView itemLogin = null;
            TextView itemContent = null;
            TextView itemCreated = null;

            // A positive parent id marks a reply, which uses the answer layout and its own view
            // ids; 0 or less builds a top-level comment row.
            if (parent_id > 0) {
                view = inflater.inflate(R.layout.list_comment_answer, null);

                itemLogin   = (TextView) view.findViewById(R.id.comment_answer_login);
                itemContent = (TextView) view.findViewById(R.id.comment_answer_content);
                itemCreated = (TextView) view.findViewById(R.id.comment_answer_created);
            } else {
                view = inflater.inflate(R.layout.list_comment, null);

                itemLogin   = (TextView) view.findViewById(R.id.comment_login);
                itemContent = (TextView) view.findViewById(R.id.comment_content);
                itemCreated = (TextView) view.findViewById(R.id.comment_created);
            }

            itemLogin.setText("anonim");
            itemContent.setText(this.comment);
            itemCreated.setText("1 sekunde temu");

            // Index 0 places the new row first, above every row already in list.
            this.list.addView(view, 0);
        }

    }

}
