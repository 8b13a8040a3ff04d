// Stand-in for Umeng feedback (com.umeng.fb.FeedbackAgent), which no registry serves. No feedback
// server is reached: the default conversation has a local id, made once and kept in this app's
// SharedPreferences.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;

import java.util.UUID;

public class FeedbackAgent {
    private static final String PREFS = "umeng_feedback";
    private static final String KEY_CONVERSATION_ID = "default_conversation_id";

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public Conversation getDefaultConversation() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_CONVERSATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_CONVERSATION_ID, id).commit();
        }
        return new Conversation(id);
    }
}
