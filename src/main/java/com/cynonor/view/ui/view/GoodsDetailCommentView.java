/*
 * Shows a product's comment summary. setProductInfo supplies the product and its code, and
 * updateData then requests comments for that code. On a response with at least one comment, it
 * fills in up to two comment rows, the positive-rating percentage and the comment count, then
 * makes the view visible; until then the view stays GONE. Tapping the comment area opens the
 * comment screen for the stored code with the activity given to setActivity, so both setters
 * should run before a tap or a request.
 */
package com.cynonor.view.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.brisarex.common.DensityUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;

import com.cynonor.view.AppContext;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.bean.Comment;
import com.cynonor.view.bean.GoodsDetail;
import com.cynonor.view.ui.CommentActivtiy;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 商品评论控件
 */
public class GoodsDetailCommentView extends BaseLinearLayoutView {

    public static GoodsDetailCommentView newInstall(Context context){
        GoodsDetailCommentView goodsDetailComment = new GoodsDetailCommentView(context);
        return goodsDetailComment;
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    public GoodsDetailCommentView(Context context) {
        super(context);
        // Hides the view until data arrives and caches the header text views and the row
        // container. These lookups only find their ids if the layout from getView is already part
        // of this view when the constructor body runs.
        initCommentView();
    }

    public GoodsDetailCommentView(Context context, AttributeSet attrs){
        super(context, attrs);
        initCommentView();
    }

    private TextView txtPraiseRate;
    private TextView txtCommentCount;
    private LinearLayout llCommentItem;
    private GoodsDetail productInfo;
    private Activity activity;
    private String code;


    private void initCommentView(){
        setVisibility(GONE);
        txtPraiseRate = (TextView)findViewById(R.id.txt_praise_rate);
        txtCommentCount = (TextView)findViewById(R.id.txt_comment_count);
        llCommentItem = (LinearLayout)findViewById(R.id.ll_comment_item);
        findViewById(R.id.ll_comment).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads activity and code at tap time, so it uses whatever setActivity and
                // setProductInfo last stored; before those calls both are null.
                CommentActivtiy.toActivity(activity,code);
            }
        });
    }

    /**
     * Returns the same clickable area that initCommentView attaches the tap listener to.
     */
    public View getCommnetLayout(){
        return findViewById(R.id.ll_comment);
    }

    @Override
    protected View getView() {
        return LinearLayout.inflate(getContext(), R.layout.view_goods_detail_comment,null);
    }

    /**
     * Must run before updateData: the request uses code, and the response handler reads
     * productInfo's talk count.
     */
    public void setProductInfo(GoodsDetail productInfo,String code){

        this.productInfo = productInfo;
        this.code = code;
    }

    @Override
    public void updateData() {

        // The request is asynchronous, so the fields used in the handler below are read when the
        // response arrives, not when this method is called.
        Api.getProductComment(code
        , "1", "1", "2"
        , AppContext.getAppContext()
        , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Expects an object under CommentList holding an integer goodTalk and an array
                    // data. A missing key throws JSONException, which is only logged and leaves
                    // the view hidden.
                    JSONObject commentListJSON = new JSONObject(response).getJSONObject("CommentList");
                    int goodTalk = commentListJSON.getInt("goodTalk");
                    List<Comment> list = Comment.parseArrayJson(commentListJSON.getJSONArray("data"));
                    // A null or empty list leaves the view GONE, so a product without comments
                    // shows no section at all.
                    if(list!=null && list.size()>0){

                        // At most two comments are shown: a divider follows each row, except that
                        // the loop stops right after the second row. With three comments, rows 0
                        // and 1 are added with one divider between them; with one comment, the
                        // single row is followed by a divider.
                        for(int i=0;i<list.size();i++){
                            addCommentItem(list.get(i));
                            if(i==1)
                                break;
                            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_line_h,null);
                            // 15 dp of padding on the left and right insets the divider from both
                            // edges.
                            view.setPadding(DensityUtil.dip2px(getContext(),15),0,DensityUtil.dip2px(getContext(),15),0);
                            llCommentItem.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        }
                        // The total comes from the product given to setProductInfo, not from this
                        // response, and must be a numeric string. A non-numeric value throws
                        // NumberFormatException, which the JSONException catch does not handle.
                        String talkCount = productInfo.getTalkCount();
                        // A zero total would divide by zero, so it is shown as 100%. Otherwise the
                        // rate is truncated: goodTalk 7 with a total of "9" gives 700 / 9 = 77.7,
                        // shown as 77%.
                        if(Double.valueOf(talkCount)==0)
                            txtPraiseRate.setText("好评率100%");
                        else
                            txtPraiseRate.setText("好评率"+(int)(goodTalk*100.0/Double.valueOf(talkCount))+"%");

                        txtCommentCount.setText("("+talkCount+"人评论)");
                        setVisibility(VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener(){
            // Network errors are ignored, and the view keeps its current visibility and content.
            @Override
            public void onErrorResponse(VolleyError error) {}
        });

    }

    /**
     * Inflates one row and appends it below any earlier ones. The score string is parsed as a
     * float for the rating bar, and the user id is shown as the nickname.
     */
    private void addCommentItem(Comment comment){

        View commentItemView  = LayoutInflater.from(getContext()).inflate(R.layout.goods_detail_comment_item,null);
        RatingBar ratingBar = (RatingBar)commentItemView.findViewById(R.id.comment_rating_bar);
        TextView nickname = (TextView)commentItemView.findViewById(R.id.nickname);
        TextView content =  (TextView)commentItemView.findViewById(R.id.content);
        TextView date = (TextView)commentItemView.findViewById(R.id.date);

        ratingBar.setRating(Float.valueOf(comment.getCommonScroce()));
        nickname.setText(comment.getUserId());
        content.setText(comment.getCommentContent());
        date.setText(comment.getCommentCreateDate());

        llCommentItem.addView(commentItemView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

    }

}
