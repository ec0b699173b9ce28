/*
 * Collects a comment and, unless a name is already kept, the commenter's name, then posts them
 * with the article id as form parameters on the app's shared Volley queue. Each edit of the
 * comment passes through DhivehiTypeWriter, whose output replaces the text. The kept name is
 * written only after the server answers with success. A failed post leaves the activity open so
 * the user can try again.
 */
package com.eldavik.haveeru.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.eldavik.haveeru.DhivehiTypeWriter;
import com.eldavik.haveeru.L;
import com.eldavik.haveeru.MyApplication;
import com.eldavik.haveeru.R;
import com.eldavik.haveeru.Utils;
import com.eldavik.haveeru.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes a comment on the article whose id comes in the "postid" extra. Latin keys typed in the
 * comment become Thaana. The name field shows only while no commenter's name is kept
 * ("userloggedin" false); after a send the name is kept.
 */
public class ActivityComment extends ActionBarActivity {

    private static final String URL_POST_COMMENT = "http://api.haveeru.com.mv/comments/post/";

    private String postid;
    /**
     * Comes from the starter's extra, not from preferences, so it can disagree with what
     * Utils.isUserLoggedIn would report.
     */
    private boolean userLoggedIn;
    private EditText nameField, commentField;
    private final DhivehiTypeWriter typeWriter = new DhivehiTypeWriter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        postid = getIntent().getStringExtra("postid");
        userLoggedIn = getIntent().getBooleanExtra("userloggedin", false);

        nameField = (EditText) findViewById(R.id.comment_name);
        commentField = (EditText) findViewById(R.id.comment_text);
        if (userLoggedIn) {
            nameField.setVisibility(View.GONE);
        }
        commentField.setTypeface(Typeface.createFromAsset(getAssets(), "MVWaheed.otf"));
        commentField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String typed = s.toString();
                // getDhivehiWord is given the whole text each time, not just the new key, so its
                // result replaces the field's entire content.
                String dhivehi = typeWriter.getDhivehiWord(typed);
                // Setting the converted text calls this again, and then nothing changes.
                if (!typed.equals(dhivehi)) {
                    commentField.setText(dhivehi);
                    // setText moves the cursor to the start; this puts it back at the end so
                    // typing continues in order.
                    commentField.setSelection(dhivehi.length());
                }
            }
        });

        findViewById(R.id.comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
    }

    private void sendComment() {
        final String comment = commentField.getText().toString().trim();
        // When the extra says a name is kept but preferences hold none, name is null and the check
        // below rejects the send.
        final String name = userLoggedIn ? MyApplication.getUserName()
                : nameField.getText().toString().trim();
        // Input that is blank after trimming, such as three spaces, counts as empty: only a toast
        // shows and nothing is sent.
        if (comment.isEmpty() || name == null || name.isEmpty()) {
            L.T(this, "Please write your name and a comment.", false);
            return;
        }

        StringRequest request = new StringRequest(Request.Method.POST, URL_POST_COMMENT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The name is kept only here, on success, so a failed send never marks the
                        // user as known.
                        Utils.saveToPreferences(ActivityComment.this, Utils.KEY_USER, name);
                        L.T(ActivityComment.this, "Comment sent", false);
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        L.m("comment not sent " + error);
                        L.T(ActivityComment.this, "Comment not sent. Please try again.", true);
                    }
                }) {
            // Volley form-encodes these pairs as the POST body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("postid", postid);
                params.put("name", name);
                params.put("comment", comment);
                return params;
            }
        };
        VolleySingleton.getsInstance().getRequestQueue().add(request);
    }
}
