/*
 * Lists product comments in a RecyclerView, fetched fifteen per page through
 * Api.getProductComment, and loads the next page when the last row scrolls into view. The
 * RecyclerView's tag holds the paging state: a successful response sets it to more or completed,
 * the scroll listener sets it to loading before asking for more, and the error path puts it back
 * to more. Each successful response either replaces list on refresh or appends to it, then
 * notifies RvAdapter, which binds rows straight from list. An empty list hides the RecyclerView
 * and shows the nullRL view instead.
 */
package com.cynonor.view.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;

import com.cynonor.view.AppContext;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.bean.Comment;
import com.cynonor.view.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentFragment extends BaseFragment {
    private View view;
    private RecyclerView rv;
    private LinearLayoutManager linearLayoutManager;
    private RvAdapter adapter;
    private List<Comment> list = new ArrayList<Comment>();
    /**
     * Values kept in rv's tag; only a tag equal to LISTVIEW_DATA_MORE lets scrolling start a load.
     */
    private static final int LISTVIEW_DATA_LOADING = 0;
    private static final int LISTVIEW_DATA_MORE = 1;
    private static final int LISTVIEW_DATA_COMPLET = 2;

    /**
     * Action passed to load: REFRESH replaces list, MORE appends to it.
     */
    private final int REFRESH = 0;
    private final int MORE = 1;

    private String productcode;
    private String talktype;

    /**
     * Factory that passes both values through the arguments bundle; getArgumentsData reads them
     * back, so the fragment must be built this way for getArguments to return a bundle.
     */
    public static CommentFragment install(String talktype, String productcode) {
        CommentFragment fragment = new CommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("talktype", talktype);
        bundle.putString("productcode", productcode);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void getArgumentsData() {
        Bundle bundle = getArguments();

        talktype = bundle.getString("talktype");
        productcode = bundle.getString("productcode");

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_commnet, null);
        rv = (RecyclerView) view.findViewById(R.id.rv);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(linearLayoutManager);
        adapter = new RvAdapter();
        rv.setAdapter(adapter);
        // A page is requested only when the last visible row is the last comment and the tag reads
        // more; the tag is switched to loading first, so further scroll events during the request
        // do not start a second one.
        rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                linearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                linearLayoutManager.getItemCount();
                // The tag is stored as an Integer and read back through its text.
                int lvDataState = Integer.valueOf(rv.getTag().toString());
                if (lastVisibleItem == (list.size() - 1) && lvDataState == LISTVIEW_DATA_MORE && lvDataState != LISTVIEW_DATA_COMPLET) {
                    rv.setTag(LISTVIEW_DATA_LOADING);
                    load(MORE);
                }
            }
        });
        // Arguments must be read before the first load, since load sends productcode and talktype.
        getArgumentsData();
        load(REFRESH);
        return view;
    }

    private void load(final int action) {
        // Refresh asks for page 0. More asks for the page after the rows held: 15 rows give 2, 30
        // give 3, and 20 give 2 again.
        int pageindex = 0;
        if (action == MORE) {
            pageindex = list.size() / 15 + 1;
        }
        // The page size is sent as the string "15" and matches the 15 used for the page index and
        // the end check.
        Api.getProductComment(productcode, talktype, pageindex + "", "15", AppContext.getAppContext(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                    // A non-normal code shows the server message and leaves list and the tag
                    // unchanged.
                    if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                        Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        jsonObject = jsonObject.getJSONObject("CommentList");
                        List<Comment> templist = Comment.parseArrayJson(jsonObject.getJSONArray("data"));
                        if (action == REFRESH) {
                            // Refresh swaps the reference; the adapter reads list on each call, so
                            // it sees the new rows after the notify.
                            list = templist;
                        } else {
                            list.addAll(templist);
                        }

                        adapter.notifyDataSetChanged();
                        rv.setTag(LISTVIEW_DATA_MORE);
                        // Only the latest page is compared. Fewer than 15 rows in it marks the
                        // end.
                        if (templist.size() < 15) {
                            rv.setTag(LISTVIEW_DATA_COMPLET);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
                } finally {
                    // This runs after success, a non-normal code or a parse failure, so the empty
                    // view follows list in each case.
                    if (list == null || list.size() <= 0) {
                        view.findViewById(R.id.nullRL).setVisibility(View.VISIBLE);
                        rv.setVisibility(View.GONE);
                    } else {
                        view.findViewById(R.id.nullRL).setVisibility(View.GONE);
                        rv.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Resetting to more lets a later scroll retry; list size is unchanged, so the same
                // page index is requested again.
                rv.setTag(LISTVIEW_DATA_MORE);
                Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
                if (list == null || list.size() <= 0) {
                    view.findViewById(R.id.nullRL).setVisibility(View.VISIBLE);
                    rv.setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.nullRL).setVisibility(View.GONE);
                    rv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private class RvAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RvViewHolder(LayoutInflater.from(appContext).inflate(R.layout.comment_item, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RvViewHolder holderView = (RvViewHolder) holder;
            Comment comment = list.get(position);
            holderView.content.setText(comment.getCommentContent());
            // The nickname field shows the comment's user id.
            holderView.nickname.setText(comment.getUserId());
            holderView.date.setText(comment.getCommentCreateDate());
            String scroce = comment.getAuthorLevel();
            // An empty level clears the bar. Any other value must parse as a float.
            if (!TextUtils.isEmpty(scroce))
                holderView.comment_rating_bar.setRating(Float.valueOf(scroce));
            else
                holderView.comment_rating_bar.setRating(0);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return list != null ? list.size() : 0;
        }


        private class RvViewHolder extends RecyclerView.ViewHolder {

            public TextView content;
            public RatingBar comment_rating_bar;
            public TextView nickname;
            public TextView date;


            public RvViewHolder(View itemView) {
                super(itemView);
                content = (TextView) itemView.findViewById(R.id.content);
                comment_rating_bar = (RatingBar) itemView.findViewById(R.id.comment_rating_bar);
                nickname = (TextView) itemView.findViewById(R.id.nickname);
                date = (TextView) itemView.findViewById(R.id.date);
            }
        }
    }

}
