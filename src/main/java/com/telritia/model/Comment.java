/*
 * Holds one comment on a video or episode, with its author, content, votes and a list of answers
 * one level deep. getByVideosId fetches the comments with "getComments" and builds top-level
 * comments with their answers. add and addComment post a new comment through "addComment"; only
 * add reports whether the server answered with status "ok".
 */
package com.telritia.model;

import com.telritia.ApiException;
import com.telritia.ApiHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment {

    private int id;
    private int users_id;
    private int videos_id;
    /**
     * 0 for a top-level comment; answers keep the parent_id sent by the server.
     */
    private int parent_id;
    private int episodes_id;
    private String login;
    private String email;
    private String content;
    private String created;
    private int vote;
    private int vote_count;
    private String avatar;
    /**
     * Null when the comment has no answers, because an empty list is never set.
     */
    private ArrayList<Comment> answers;

    public Comment() { }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUsersId() {
        return this.users_id;
    }

    public void setUsersId(int users_id) {
        this.users_id = users_id;
    }

    public int getVideosId() {
        return this.videos_id;
    }

    public void setVideosId(int videos_id) {
        this.videos_id = videos_id;
    }

    public int getEpisodesId() {
        return this.episodes_id;
    }

    public void setEpisodesId(int episodes_id) {
        this.episodes_id = episodes_id;
    }

    public int getParentId() {
        return this.parent_id;
    }

    public void setParentId(int parent_id) {
        this.parent_id = parent_id;
    }

    public int getVote() {
        return this.vote;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

    public int getVoteCount() {
        return this.vote_count;
    }

    public void setVoteCount(int vote_count) {
        this.vote_count = vote_count;
    }

    public String getLogin() {
        return this.login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated() {
        return this.created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public ArrayList<Comment> getAnswers() {
        return this.answers;
    }

    public void setAnswers(ArrayList<Comment> answers) {
        this.answers = answers;
    }

    /**
     * Returns null when the API call fails. Any exception while parsing ends the loop, and the
     * list then holds only the comments completed before it, since each comment is added only
     * after all its fields and answers are read.
     */
    public ArrayList<Comment> getByVideosId(int videos_id, int episodes_id) {

        ApiHandler api = new ApiHandler();

        JSONArray result = null;
        try {
            result = api.getJSON("getComments", new Object[]{videos_id, episodes_id});
        } catch(ApiException e) { }
        ArrayList<Comment> comments = null;

        if (result != null && result instanceof JSONArray) {
            try {
                comments = new ArrayList<>();
                for (int i = 0; i < result.length(); i++) {
                    JSONObject _comment = result.getJSONObject(i);
                    Comment comment = new Comment();
                    comment.setId(_comment.getInt("id"));
                    // Top-level comments get parent id 0 whatever the server sends.
                    comment.setParentId(0);
                    comment.setUsersId(_comment.getInt("users_id"));
                    comment.setLogin(_comment.getString("login"));
                    comment.setEmail(_comment.getString("email"));
                    comment.setContent(_comment.getString("content"));
                    comment.setVote(_comment.getInt("vote"));
                    comment.setVoteCount(_comment.getInt("vote_count"));
                    comment.setAvatar(_comment.getString("avatar"));
                    comment.setCreated(_comment.getString("created"));

                    // Answers are read only when the key exists; their parent id comes from the
                    // JSON, unlike top-level comments.
                    if (_comment.has("answers") && _comment.getJSONArray("answers") instanceof JSONArray) {
                        ArrayList<Comment> answers = new ArrayList<>();
                        for(int c = 0; c < _comment.getJSONArray("answers").length(); c++) {
                            JSONObject _answer = _comment.getJSONArray("answers").getJSONObject(c);
                            Comment answer = new Comment();
                            answer.setId(_answer.getInt("id"));
                            answer.setParentId(_answer.getInt("parent_id"));
                            answer.setUsersId(_answer.getInt("users_id"));
                            answer.setLogin(_answer.getString("login"));
                            answer.setEmail(_answer.getString("email"));
                            answer.setContent(_answer.getString("content"));
                            answer.setVote(_answer.getInt("vote"));
                            answer.setVoteCount(_answer.getInt("vote_count"));
                            answer.setAvatar(_answer.getString("avatar"));
                            answer.setCreated(_answer.getString("created"));

                            answers.add(answer);
                        }
                        // An empty answers array leaves getAnswers returning null instead of an
                        // empty list.
                        if (answers != null && answers.size() > 0) {
                            comment.setAnswers(answers);
                        }
                    }
                    comments.add(comment);
                }
            } catch(JSONException e) {
            } catch (Exception e) { }
        }
        return comments;
    }

    /**
     * Sends video, episode, parent id and text in that order. Returns true only when the response
     * has status "ok"; a failed call, a missing status or any other value gives false.
     */
    public boolean add(int videos_id, int episodes_id, int parent_id, String comment) {

        ApiHandler api = new ApiHandler();

        Object[] params = new Object[]{ videos_id, episodes_id, parent_id, comment };
        JSONObject result = null;
        try {
            result = api.getJSONObject("addComment", params);
        } catch(ApiException e) { }

        if (result != null && result instanceof JSONObject) {
            try {
                if (result.getString("status").equals("ok")) {
                    return true;
                }
            } catch(JSONException e) { }
        }
        return false;
    }

    /**
     * Sends only video, episode and text, with no parent id, through getJSON. It ignores the
     * response and any ApiException, so the caller cannot tell whether the comment was saved.
     */
    public void addComment(int videos_id, int episodes_id, String message) {

        ApiHandler api = new ApiHandler();

        Object[] params = new Object[]{ videos_id, episodes_id, message };
        try {
            api.getJSON("addComment", params);
        } catch(ApiException e) { }
    }
}
