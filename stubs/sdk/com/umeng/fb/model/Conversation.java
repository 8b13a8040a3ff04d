// Stand-in for Umeng feedback's conversation (com.umeng.fb.model.Conversation), which no registry
// serves: a conversation is known by its id.
package com.umeng.fb.model;

public class Conversation {
    private final String id;

    public Conversation(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
