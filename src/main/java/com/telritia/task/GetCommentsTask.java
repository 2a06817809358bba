/*
 * Loads the comments of a video or episode in the background and, on the UI thread, builds one row
 * per comment with its answers nested below it, appending them to the given layout in the order
 * received. Every row, comment or answer, opens a reply dialog on click or long press. The dialog
 * starts an AddCommentTask that inserts an accepted reply into that comment's answer container.
 * Replies to an answer are filed under the answer's parent, so threads stay one level deep.
 */
package com.telritia.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telritia.R;
import com.telritia.image.ImageLoader;
import com.telritia.model.Comment;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetCommentsTask extends AsyncTask<Void, Void, ArrayList<Comment>> {

    private static final String TAG = "GetCommentsTask";

    /**
     * The activity builds the reply dialogs and their text fields; the context inflates rows and
     * feeds the avatar loader and the reply tasks.
     */
    private Activity activity;
    private Context context;

    /**
     * Holds the latest reply task started from any dialog; each new reply overwrites it, and this
     * class never reads it back.
     */
    private AddCommentTask addCommentTask;

    /**
     * Top-level comment rows are appended here without clearing it first, so running the task
     * twice lists each comment twice.
     */
    private LinearLayout commentList;

    private int videos_id;
    private int episodes_id;

    public GetCommentsTask(Activity activity, Context context, LinearLayout commentList, int videos_id, int episodes_id) {
        this.activity = activity;
        this.context = context;
        this.commentList = commentList;
        this.videos_id = videos_id;
        this.episodes_id = episodes_id;
    }

    @Override
    protected ArrayList<Comment> doInBackground(Void... params) {
        ArrayList<Comment> comments = null;

        // Any failure is logged and leaves comments null, which onPostExecute treats as nothing to
        // show.
        try {
            comments = new Comment().getByVideosId(this.videos_id, this.episodes_id);
        } catch (Exception e) {
            Log.e(TAG, "Loading comments failed", e);
        }

        return comments;
    }

    @Override
    protected void onPostExecute(ArrayList<Comment> comments) {
        super.onPostExecute(comments);

        // A null list from a failed load leaves the layout untouched; an empty list adds nothing
        // either.
        if (comments != null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (final Comment comment : comments) {
                // Inflated without a parent; the row is attached to the comment list only at the
                // end of this loop body, after its answers are filled in.
                View view = inflater.inflate(R.layout.list_comment, null);
                ImageView itemAvatar = (ImageView) view.findViewById(R.id.comment_avatar);
                TextView itemLogin = (TextView) view.findViewById(R.id.comment_login);
                TextView itemContent = (TextView) view.findViewById(R.id.comment_content);
                TextView itemCreated = (TextView) view.findViewById(R.id.comment_created);

                // Answer rows for this comment go into this container, and so do replies made from
                // this row or from any of its answers, which is why the listeners below capture it
                // as final.
                final LinearLayout answers = (LinearLayout) view.findViewById(R.id.comment_answers);

                itemLogin.setText(comment.getLogin());
                itemContent.setText(comment.getContent());
                itemCreated.setText(comment.getCreated());

                // A null or empty avatar skips loading, leaving the image view as the layout
                // defines it.
                if (!TextUtils.isEmpty(comment.getAvatar())) {
                    Pattern p = Pattern.compile("(http)");
                    Matcher m = p.matcher(comment.getAvatar());
                    String avatar = "";

                    if (m.find()) {
                        avatar = comment.getAvatar();
                    } else {
                        avatar = "http://avatars.example" + comment.getAvatar();
                    }

                    // A new loader is made for each row, and any exception from display is
                    // swallowed so one bad avatar does not stop the rest of the list.
                    ImageLoader il = new ImageLoader(this.context);

                    try {
                        il.display(avatar, itemAvatar);
                    } catch (Exception e) {}
                }

                // Each click builds a fresh dialog and text field, so text typed into an earlier,
                // closed dialog is not carried over.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder adb;
                        // The Builder constructor that takes a theme is used only from Honeycomb
                        // on; older systems get the plain constructor and its default look.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            adb = new AlertDialog.Builder(GetCommentsTask.this.activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                        } else {
                            adb = new AlertDialog.Builder(GetCommentsTask.this.activity);
                        }

                        final EditText input = new EditText(GetCommentsTask.this.activity);
                        input.setBackgroundColor(Color.WHITE);
                        // Prefills the reply with a mention of this comment's author; a login ana
                        // gives @ana: followed by a space.
                        input.setText("@" + comment.getLogin() + ": ");
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        input.setLayoutParams(lp);

                        adb.setInverseBackgroundForced(false);
                        adb.setTitle("Odpowiedz");
                        adb.setView(input);
                        adb.setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        adb.setPositiveButton("Dodaj", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Trimming happens before the check, so leading and trailing
                                // spaces never count toward the minimum of 3 characters.
                                String content = input.getText().toString();

                                content = content.trim();
                                // The untouched prefill already passes: @ana: plus a space trims
                                // to @ana:, 5 characters. Text of fewer than 3 characters starts
                                // no task, and the dialog still closes below.
                                if (!TextUtils.isEmpty(content) && content.length() >= 3) {
                                    // The reply is filed under this comment's id and shown in this
                                    // comment's answers container once the server accepts it.
                                    GetCommentsTask.this.addCommentTask = new AddCommentTask(
                                            GetCommentsTask.this.context,
                                            answers,
                                            GetCommentsTask.this.videos_id,
                                            GetCommentsTask.this.episodes_id,
                                            comment.getId(),
                                            content);

                                    GetCommentsTask.this.addCommentTask.execute();
                                }

                                // Closes the dialog whether or not a reply was sent; posting
                                // carries on in the background task.
                                dialog.cancel();
                            }
                        });
                        adb.show();
                   }
               });

               // A long press opens the same dialog as a click, with the same target and rules, and
               // is consumed so that the click does not follow it on release.
               view.setOnLongClickListener(new View.OnLongClickListener() {

                   @Override
                   public boolean onLongClick(View v) {
                       // Built exactly like the click dialog above, so a change to one of them has
                       // to be made in the other as well.
                       AlertDialog.Builder adb;
                       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                           adb = new AlertDialog.Builder(GetCommentsTask.this.activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                       } else {
                           adb = new AlertDialog.Builder(GetCommentsTask.this.activity);
                       }

                       final EditText input = new EditText(GetCommentsTask.this.activity);
                       input.setBackgroundColor(Color.WHITE);
                       input.setText("@" + comment.getLogin() + ": ");
                       LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                               LinearLayout.LayoutParams.MATCH_PARENT,
                               LinearLayout.LayoutParams.MATCH_PARENT);
                       input.setLayoutParams(lp);

                       adb.setInverseBackgroundForced(false);
                       adb.setTitle("Odpowiedz");
                       adb.setView(input);
                       adb.setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               dialog.cancel();
                           }
                       });
                       adb.setPositiveButton("Dodaj", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               String content = input.getText().toString();

                               content = content.trim();
                               // Same trimming and 3-character rule as the click dialog.
                               if (!TextUtils.isEmpty(content) && content.length() >= 3) {
                                   GetCommentsTask.this.addCommentTask = new AddCommentTask(
                                           GetCommentsTask.this.context,
                                           answers,
                                           GetCommentsTask.this.videos_id,
                                           GetCommentsTask.this.episodes_id,
                                           comment.getId(),
                                           content);

                                   GetCommentsTask.this.addCommentTask.execute();
                               }

                               dialog.cancel();
                           }
                       });
                       adb.show();

                       return true;
                   }
               });

               // A null answers list adds no nested rows. Each answer row is filled like a comment
               // row, but with the answer layout's own view ids.
               if (comment.getAnswers() != null) {
                    for (final Comment answer : comment.getAnswers()) {
                        View answerView = inflater.inflate(R.layout.list_comment_answer, null);

                        ImageView itemAnswerAvatar = (ImageView) answerView.findViewById(R.id.comment_answer_avatar);
                        TextView itemAnswerLogin   = (TextView) answerView.findViewById(R.id.comment_answer_login);
                        TextView itemAnswerContent = (TextView) answerView.findViewById(R.id.comment_answer_content);
                        TextView itemAnswerCreated = (TextView) answerView.findViewById(R.id.comment_answer_created);

                        itemAnswerLogin.setText(answer.getLogin());
                        itemAnswerContent.setText(answer.getContent());
                        itemAnswerCreated.setText(answer.getCreated());

                        // Same avatar rule as for comments: a value containing http is kept, any
                        // other is prefixed with the avatar host.
                        if (!TextUtils.isEmpty(answer.getAvatar())) {
                            String avatar = "";
                            Pattern p = Pattern.compile("(http)");
                            Matcher m = p.matcher(answer.getAvatar());

                            if (m.find()) {
                                avatar = answer.getAvatar();
                            } else {
                                avatar = "http://avatars.example" + answer.getAvatar();
                            }

                            // As for comment rows, a failing avatar load is swallowed and the rest
                            // of the answers are still built.
                            ImageLoader il = new ImageLoader(this.context);

                            try {
                                il.display(avatar, itemAnswerAvatar);
                            } catch (Exception e) {}
                        }

                        // Replying to an answer reuses the parent comment's answers container, so
                        // the accepted reply appears at the top of that thread, not under the
                        // answer itself.
                        answerView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog.Builder adb;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    adb = new AlertDialog.Builder(GetCommentsTask.this.activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                                } else {
                                    adb = new AlertDialog.Builder(GetCommentsTask.this.activity);
                                }

                                final EditText input = new EditText(GetCommentsTask.this.activity);
                                input.setBackgroundColor(Color.WHITE);
                                // The mention names the answer's author even though the reply is
                                // filed under the parent comment.
                                input.setText("@" + answer.getLogin() + ": ");
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT);
                                input.setLayoutParams(lp);

                                adb.setInverseBackgroundForced(false);
                                adb.setTitle("Odpowiedz");
                                adb.setView(input);
                                adb.setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                adb.setPositiveButton("Dodaj", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // This local named comment shadows the outer comment
                                        // variable inside this handler and holds only the typed
                                        // text.
                                        String comment = input.getText().toString();

                                        comment = comment.trim();
                                        // Same trimming and 3-character rule as for replies to
                                        // top-level comments.
                                        if (!TextUtils.isEmpty(comment) && comment.length() >= 3) {
                                            // Both the target and the display come from the parent
                                            // thread: the answer's parent id and the parent row's
                                            // answers container.
                                            GetCommentsTask.this.addCommentTask = new AddCommentTask(
                                                    GetCommentsTask.this.context,
                                                    answers,
                                                    GetCommentsTask.this.videos_id,
                                                    GetCommentsTask.this.episodes_id,
                                                    answer.getParentId(),
                                                    comment);

                                            GetCommentsTask.this.addCommentTask.execute();
                                        }

                                        dialog.cancel();
                                    }
                                });
                                adb.show();
                           }
                       });

                       // A long press on an answer opens the same dialog as a click on it, and is consumed
                       // like the one above.
                       answerView.setOnLongClickListener(new View.OnLongClickListener() {

                           @Override
                           public boolean onLongClick(View v) {
                               // Mirrors the answer's click dialog step for step, including the
                               // parent id as the reply target.
                               AlertDialog.Builder adb;
                               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                   adb = new AlertDialog.Builder(GetCommentsTask.this.activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                               } else {
                                   adb = new AlertDialog.Builder(GetCommentsTask.this.activity);
                               }

                               final EditText input = new EditText(GetCommentsTask.this.activity);
                               input.setBackgroundColor(Color.WHITE);
                               input.setText("@" + answer.getLogin() + ": ");
                               LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                       LinearLayout.LayoutParams.MATCH_PARENT,
                                       LinearLayout.LayoutParams.MATCH_PARENT);
                               input.setLayoutParams(lp);

                               adb.setInverseBackgroundForced(false);
                               adb.setTitle("Odpowiedz");
                               adb.setView(input);
                               adb.setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {
                                       dialog.cancel();
                                   }
                               });
                               adb.setPositiveButton("Dodaj", new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {
                                       String comment = input.getText().toString();

                                       comment = comment.trim();
                                       // Same 3-character rule after trimming as in the click
                                       // handler.
                                       if (!TextUtils.isEmpty(comment) && comment.length() >= 3) {
                                           GetCommentsTask.this.addCommentTask = new AddCommentTask(
                                                   GetCommentsTask.this.context,
                                                   answers,
                                                   GetCommentsTask.this.videos_id,
                                                   GetCommentsTask.this.episodes_id,
                                                   answer.getParentId(),
                                                   comment);

                                           GetCommentsTask.this.addCommentTask.execute();
                                       }

                                       dialog.cancel();
                                   }
                               });
                               adb.show();

                               return true;
                           }
                       });

                       // Answers are appended in the order received, below any answers already in
                       // this comment's container.
                       answers.addView(answerView);
                   }
               }
               // Comment rows go below the rows already in the layout, in the order the server
               // returned them, each with its answers already in place.
               this.commentList.addView(view);
            }
        }
    }
}
