/*
 * Shows one news item fetched by id and lets a signed-in user like it and post a comment with
 * optional photos. onCreateView wires the views and listeners, then calls fetchNewsDetail right
 * away. Every network call goes through VolleyRequest with this fragment as the callback, and
 * onResponse branches on the request code: 0 detail, 1 like, 2 comment, 4 image upload. Captured
 * photo paths are kept in the static imagePaths list and mirrored into the static gallaryBeans
 * list, which backs a horizontal RecyclerView. A comment with photos takes two phases: the comment
 * post returns a comment_id, and only then is each photo uploaded against it.
 */
package com.zenvitec.Fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.zenvitec.Adapter.GallaryAdepter;
import com.zenvitec.Bean.GallaryBean;
import com.zenvitec.Bean.RssFeedCommentDataList;
import com.zenvitec.Master_MainActivity;
import com.zenvitec.R;
import com.zenvitec.Util.BitmapLoader;
import com.zenvitec.Util.GlobalData;
import com.zenvitec.Util.MyUrls;
import com.zenvitec.Util.Param;
import com.zenvitec.Util.SessionManager;
import com.zenvitec.Util.ToastC;
import com.zenvitec.Volly.VolleyInterface;
import com.zenvitec.Volly.VolleyRequest;
import com.zenvitec.Volly.VolleyRequestResponse;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.crosswall.photo.pick.PickConfig;

import org.json.JSONObject;

public class RssFeedDetail_Fragment extends Fragment implements VolleyInterface{

    public Bundle arguments;
    public boolean liked = false;
    /**
     * likeState holds the "1"/"0" like flag and is sent unchanged by likeMethod. commentText is
     * captured from the edit box before commentMethod runs.
     */
    public String newsId,likeState="0",commentText;

    public ImageView topImage,viewImage,likeImage,commentImage;
    public EditText commentEdit;
    public Button commentButton;
    public TextView titleText,tagText,dateText,descText;
    public WebView webView;

    public RssFeedCommentDataList commentData;
    public ArrayList<Object> comments;

    /**
     * These statics are shared by every instance and reassigned in each onCreateView;
     * addImageToGallery reads them, so it only works after a view has been created.
     */
    public static LinearLayout imageLoadLayout;
    public LinearLayout  commentBox;
    public boolean commentBoxShown=false;
    public SessionManager session;
    public static RecyclerView recyclerView;
    public static GallaryAdepter gallaryAdapter;
    public static ArrayList<GallaryBean> gallaryBeans;

    /**
     * URI of the empty MediaStore row the camera writes into, kept so onActivityResult can turn it
     * back into a file path.
     */
    public Uri cameraImageUri;
    public String imagePath=" ";

    public static Context appContext;
    public static ArrayList<String> imagePaths;
    /**
     * Set from the comment response and sent with every image upload, so uploads must follow a
     * successful comment post.
     */
    public String commentId;
    public ContentValues imageValues;
    public ImageView commentUploadImage;

    public SwipeRefreshLayout swipeRefresh;
    /**
     * Written by the upload loop in onResponse case 2 and compared in case 4 against the number of
     * pending images.
     */
    public int commentIndex=0;

    public RssFeedDetail_Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rss_feed_detail, container, false);


        ((Master_MainActivity) getActivity()).setTitle("");
        ((Master_MainActivity) getActivity()).setBackArrowVisible(true);
        topImage = view.findViewById(R.id.img_topImage);
        commentEdit = view.findViewById(R.id.edt_comment);
        commentBox = view.findViewById(R.id.linear_commentBox);
        likeImage = view.findViewById(R.id.img_like);
        commentImage = view.findViewById(R.id.img_comment);
        commentButton = view.findViewById(R.id.btn_comment);

        viewImage = view.findViewById(R.id.img_view);
        titleText = view.findViewById(R.id.txt_title);
        tagText = view.findViewById(R.id.txt_tag);
        dateText = view.findViewById(R.id.txt_date);
        descText = view.findViewById(R.id.txt_desc);
        webView = view.findViewById(R.id.webview);


        webView.getSettings().setJavaScriptEnabled(false);

        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        // getDimension returns pixels as a float, and the cast truncates it before it is used as
        // the default font size.
        webView.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.txtSize));


        session = new SessionManager(getActivity());
        commentUploadImage = view.findViewById(R.id.img_commentUpload);
        swipeRefresh = view.findViewById(R.id.swiperefresh);
        imagePaths = new ArrayList<String>();
        gallaryBeans = new ArrayList<GallaryBean>();
        appContext = getContext();
        recyclerView = view.findViewById(R.id.recycler_img_gallary_picker);
        imageLoadLayout = view.findViewById(R.id.linearimage_load);

        ((Master_MainActivity) getActivity()).applyBackArrowColor();

        commentUploadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session.isLoggedIn()) {
                    showImageChooser();
                } else {
                    session.showLoginDialog(getActivity());
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (GlobalData.isNetworkAvailable(getActivity())) {
                    // The lists are cleared before refetching because case 0 appends comments with
                    // addAll, so a refresh without this would duplicate them. comments is assigned
                    // further down, before the view is returned, so it is set by the time a
                    // refresh can fire.
                    comments.clear();
                    imagePaths.clear();
                    gallaryBeans.clear();
                    fetchNewsDetail();
                } else {
                    swipeRefresh.setRefreshing(false);
                    ToastC.show(getActivity(), "No Internet Connection");
                }
            }
        });
        comments = new ArrayList<>();

        // getArguments is dereferenced directly, so the fragment must be created with a Bundle;
        // without the rssFeedid key, newsId stays null.
        arguments = getArguments();
        if (arguments.containsKey("rssFeedid")) {
            newsId = arguments.getString("rssFeedid");
        }

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session.isLoggedIn()) {
                    commentText = commentEdit.getText().toString().trim();
                    // The text is trimmed first, so whitespace-only input counts as empty and is
                    // rejected.
                    if (commentText.equalsIgnoreCase("")) {
                        ToastC.show(getActivity(), "Please Enter Message");

                    } else {
                        if (GlobalData.isNetworkAvailable(getActivity())) {
                            session.hideKeyboard(commentEdit);
                            commentMethod();
                        } else {
                            ToastC.show(getActivity(), "No Internet Connection");
                        }

                    }
                } else {
                    session.showLoginDialog(getActivity());
                }
            }
        });


        commentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!commentBoxShown) {
                    commentBoxShown = true;
                    commentBox.setVisibility(View.VISIBLE);
                } else {
                    commentBoxShown = false;
                    commentBox.setVisibility(View.GONE);
                }
            }
        });

        viewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        likeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session.isLoggedIn()) {
                    // The flag and icon flip before the request is sent, and the code 1 response
                    // branch never touches them, so this local toggle is what the screen shows.
                    // For example, liked=false gives likeState "1" and the filled icon, and then
                    // the POST is sent.
                    if (liked) {
                        likeState = "0";
                        liked = false;
                        likeImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.un_liked));
                        likeMethod();
                    } else {
                        likeState = "1";
                        liked = true;
                        likeImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.like_new));
                        likeMethod();
                    }

                } else {

                    session.showLoginDialog(getActivity());
                }
            }
        });

        fetchNewsDetail();

        return view;
    }


    public final void showImageChooser() {
        // Index 0 is Gallery and index 1 is Camera; onSelection branches on that index.
        String[] imageSources = new String[]{"Gallery", "Camera"};

        new MaterialDialog.Builder(getActivity()).title("Choose Image From").items(imageSources).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

                if (which == 0) {
                    new PickConfig.Builder(getActivity())
                            .c(PickConfig.d)
                            .b(10)
                            .d(3)
                            .a(11)
                            .e(R.color.colorPrimary)
                            .a();

                } else if (which == 1) {
                    // Inserting an empty row into the external MediaStore yields a URI that the
                    // capture app fills through EXTRA_OUTPUT; request code 1 ties the result to
                    // onActivityResult.
                    imageValues = new ContentValues();
                    imageValues.put(MediaStore.Images.Media.TITLE, "New Picture");
                    imageValues.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                    cameraImageUri = getActivity().getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                    startActivityForResult(intent, 1);
                }
            }
        }).build().show();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only camera results with request code 1 are handled here. Any exception while resolving
        // or decoding is printed, and the image strip stays visible.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                try {
                    imageLoadLayout.setVisibility(View.VISIBLE);

                    imagePath = getRealPathFromUri(cameraImageUri);
                    BitmapLoader.decodeSampledBitmap(imagePath, 100, 100);
                    // The new path is appended, then the beans list is rebuilt from all paths.
                    // With two earlier photos and one new one, the beans are cleared, three are
                    // re-added, and the adapter is recreated on each of the three calls.
                    imagePaths.add(imagePath);
                    gallaryBeans.clear();
                    for (int i = 0; i < imagePaths.size(); i++) {
                        addImageToGallery(imagePaths.get(i));
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        }
    }

    /**
     * Each call appends one bean and recreates the adapter and horizontal layout manager over the
     * whole list, so the last call in a loop leaves the RecyclerView showing every bean.
     */
    public static void addImageToGallery(String imagePath) {
        gallaryBeans.add(new GallaryBean(imagePath, "RssFeedCommentView"));
        gallaryAdapter = new GallaryAdepter(gallaryBeans, appContext);
        recyclerView.setLayoutManager(new LinearLayoutManager(appContext, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(gallaryAdapter);
    }

    /**
     * Queries the DATA column of the given content URI and returns the value from the first row.
     * The caller in onActivityResult catches anything this throws.
     */
    public String getRealPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Posts the current likeState for this news item and user under request code 1. When offline,
     * only a toast is shown and the already-flipped icon stays.
     */
    private void likeMethod() {
        if (GlobalData.isNetworkAvailable(getActivity())) {
            HashMap<String, String> params = new HashMap<>();
            params.put("event_id", session.getEventId());
            params.put("news_id", newsId);
            params.put("user_id", session.getUserId());
            params.put("like", likeState);
            new VolleyRequest(getActivity(), VolleyRequest.Method.POST, MyUrls.NEWS_LIKE_URL, params, 1, false, this);

        } else {
            ToastC.show(getActivity(), getString(R.string.noInernet));
        }
    }

    /**
     * Posts the trimmed comment text under code 2. Photos are not sent here; they follow once the
     * response provides a comment_id.
     */
    private void commentMethod() {
        if (GlobalData.isNetworkAvailable(getActivity())) {
            HashMap<String, String> params = new HashMap<>();
            params.put("event_id", session.getEventId());
            params.put("news_id", newsId);
            params.put("user_id", session.getUserId());
            params.put("comment", commentText);
            new VolleyRequest(getActivity(), VolleyRequest.Method.POST, MyUrls.NEWS_COMMENT_URL, params, 2, true, this);
        } else {
            ToastC.show(getActivity(), getString(R.string.noInernet));
        }
    }

    /**
     * Request code 0, issued on creation and on pull-to-refresh with the event, news and user ids.
     */
    public final void fetchNewsDetail() {
        if (GlobalData.isNetworkAvailable(getActivity())) {
            HashMap<String, String> params = new HashMap<>();
            params.put("event_id", session.getEventId());
            params.put("news_id", newsId);
            params.put("user_id", session.getUserId());
            new VolleyRequest(getActivity(), VolleyRequest.Method.POST, MyUrls.NEWS_DETAIL_URL, params, 0, false, this);
        } else {
            ToastC.show(getActivity(), getString(R.string.noInernet));
        }
    }

    /**
     * Sends one image file as multipart under code 4, tagged with the commentId from the preceding
     * comment response. Unlike the other calls, it does not check connectivity first.
     */
    public final void uploadCommentImage(String selectedImagePath) {

        Map<String, File> fileParams = Param.fileParams(new File(selectedImagePath));
        HashMap<String, String> params = new HashMap<>();
        params.put("event_id", session.getEventId());
        params.put("news_id", newsId);
        params.put("user_id", session.getUserId());
        params.put("comment_id", commentId);
        new VolleyRequest(getActivity(), MyUrls.COMMENT_IMAGE_UPLOAD_URL, fileParams, params, 4, true, this);
    }


    @Override
    public void onResponse(VolleyRequestResponse response) {
        switch (response.requestCode) {
            case 0:
                // The spinner is stopped before parsing, so it clears whether the call succeeded,
                // failed or returned malformed JSON.
                swipeRefresh.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(response.responseBody);
                    // success is read as a string and compared ignoring case, so both a JSON
                    // boolean true and the string "true" pass.
                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {

                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        likeState = dataObj.getString("is_like");
                        titleText.setText(dataObj.getString("title"));
                        tagText.setText(dataObj.getString("source"));
                        dateText.setText(dataObj.getString("date"));
                        descText.setText(Html.fromHtml(dataObj.getString("desc")));
                        Glide.with(getActivity()).load(dataObj.getString("image")).into(topImage);

                        Gson gson = new Gson();

                        // The server content is wrapped in a page that declares a font from the
                        // app assets. Loading it with the asset base URL lets that asset reference
                        // resolve.
                        String htmlHead = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/Lato-Light.ttf\")}body {font-family: MyFont;font-size: medium;text-align: left;}</style></head><body>";
                        String htmlTail = "</body></html>";
                        String myHtmlString = htmlHead + dataObj.getString("content") + htmlTail;
                        webView.loadDataWithBaseURL("file:///android_asset", myHtmlString, "text/html; charset=utf-8", "utf-8", null);


                        // The whole data object is also mapped with Gson to extract the comment
                        // list, which is then appended to comments.
                        commentData = gson.fromJson(dataObj.toString(), RssFeedCommentDataList.class);
                        comments.addAll(commentData.getCommentList());

                        // Only "1" and "0" update the flag and icon; any other value leaves the
                        // previous liked state in place.
                        if (likeState.equalsIgnoreCase("1")) {
                            liked = true;
                            likeImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.like_new));

                        } else if (likeState.equalsIgnoreCase("0")) {
                            liked = false;
                            likeImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.un_liked));
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                try {
                    JSONObject jsonObject = new JSONObject(response.responseBody);
                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                        commentId = jsonObject.getString("comment_id");
                        // With no pending photos, the comment is finished and the box is cleared.
                        // Otherwise each photo is uploaded, and clearing waits for case 4.
                        if (gallaryBeans.size() == 0) {
                            commentEdit.setText("");
                            JSONObject jsonDataObject = jsonObject.getJSONObject("data");
                        } else {
                            for (int i = 0; i < gallaryBeans.size(); i++) {
                                // commentIndex ends at the bean count; three photos set it to 1,
                                // then 2, then 3.
                                commentIndex=i+1;
                                uploadCommentImage(gallaryBeans.get(i).getImagePath());
                            }
                        }

                    } else {
                        ToastC.show(getActivity(), jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(response.responseBody);
                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 4:
                try {
                    JSONObject jsonObject = new JSONObject(response.responseBody);
                    // Clearing happens on a response where commentIndex equals the current bean
                    // count. After the lists are cleared the size is 0, so later upload responses
                    // no longer match.
                    if (commentIndex==gallaryBeans.size()) {
                        commentEdit.setText("");
                        imagePaths.clear();
                        gallaryBeans.clear();
                        imageLoadLayout.setVisibility(View.GONE);
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
                break;
        }

    }


}
