/*
 * Holds one product review as text fields and builds lists of them from JSON. parseArrayJson walks
 * a JSON array in order and hands each element to parseJson, which fills all six fields through
 * JSONUtil.getString, using keys identical to the field names.
 */
package com.cynonor.view.bean;

import com.cynonor.view.common.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品评论
 *
 */
public class Comment implements Serializable {

	private String CommentContent;

	private String CommentCreateDate;
	
	private String UserId;

	/**
	 * Filled from the key "CommonScroce", spelled exactly like the field; the score is kept as
	 * text and is not converted to a number.
	 */
	private String CommonScroce;

	private String AuthorLevel;
	
	private String CommentId;

	public String getCommentContent() {
		return CommentContent;
	}

	public void setCommentContent(String commentContent) {
		CommentContent = commentContent;
	}

	public String getCommentCreateDate() {
		return CommentCreateDate;
	}

	public void setCommentCreateDate(String commentCreateDate) {
		CommentCreateDate = commentCreateDate;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getCommonScroce() {
		return CommonScroce;
	}

	public void setCommonScroce(String commonScroce) {
		CommonScroce = commonScroce;
	}

	public String getAuthorLevel() {
		return AuthorLevel;
	}

	public void setAuthorLevel(String authorLevel) {
		AuthorLevel = authorLevel;
	}

	public String getCommentId() {
		return CommentId;
	}

	public void setCommentId(String commentId) {
		CommentId = commentId;
	}

	/**
	 * Takes the array itself, not a wrapper object. An element that is not a JSON object makes
	 * getJSONObject throw JSONException, which aborts the call without returning a partial list.
	 * An empty array yields an empty list, and list order follows array order.
	 */
	public final static List<Comment> parseArrayJson(JSONArray $jarray) throws JSONException {
		List<Comment> ls = new ArrayList<Comment>();
		int count = $jarray.length();
		JSONObject $jo;
		for (int i = 0; i < count; i++) {
			$jo = $jarray.getJSONObject(i);
			ls.add(Comment.parseJson($jo));
		}
		return ls;
	}

	/**
	 * Each setter writes a separate field, so the order of these calls does not matter.
	 */
	public final static Comment parseJson(JSONObject $jo) {
		Comment ct = new Comment();
		ct.setAuthorLevel(JSONUtil.getString($jo, "AuthorLevel"));
		ct.setCommentId(JSONUtil.getString($jo, "CommentId"));
		ct.setCommentContent(JSONUtil.getString($jo, "CommentContent"));
		ct.setCommentCreateDate(JSONUtil.getString($jo, "CommentCreateDate"));
		ct.setUserId(JSONUtil.getString($jo, "UserId"));
		ct.setCommonScroce(JSONUtil.getString($jo, "CommonScroce"));
		return ct;
	}

}
