/*
 * Shows one recipe as a list with a header and footer, loaded from the server by the ID passed in
 * the "RecipeID" extra. onCreate builds the views, reads the ID and the first-run flags, wires the
 * title-bar buttons for share, clock and favourite, and asks for the share template. onResume then
 * requests the recipe again on each return to the screen and refills the adapter, header and
 * footer. The favourite state comes from that response and is flipped through
 * requestUpdateFavourite, and sharing waits until the template has arrived. Activity results
 * either start or stop the application's timer or swap in a chosen mould, which is reapplied after
 * every reload, and turning to landscape hands the loaded recipe to RecipeDetailLandActivity.
 */
package com.belleto.qihong.activity.recipe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.belleto.qihong.MyApplication;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.baking.TimeActivity;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.adapter.RecipeDetailAdapter;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.compoment.RecipeDetailFooter;
import com.belleto.qihong.compoment.RecipeDetailHeader;
import com.belleto.qihong.compoment.SwitchShareWindow;
import com.belleto.qihong.manager.LoginManager;
import com.belleto.qihong.pojo.BaseModel;
import com.belleto.qihong.pojo.RecipeDetail;
import com.belleto.qihong.pojo.TemplateContent;
import com.belleto.qihong.util.KWTimer;
import com.belleto.qihong.util.MIUIUtil;
import com.belleto.qihong.util.ToastUtil;
import com.belleto.qihong.util.WeChatUtil;
import com.belleto.qihong.util.WeiBoUtil;
import com.calnenix.android.imagecachelib.ImageCacheManager;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 配方详情
 */
public class RecipeDetailActivity extends BaseActivity {

    private ListView lvRecipe;
    private RecipeDetailAdapter adapter;
    /**
     * Stays null until a mould is picked through request 102; once it is set, each recipe reload
     * applies the picked mould and its coefficient again.
     */
    private ArrayList<RecipeDetail.MouldArea> mouldAreas;
    /**
     * The picked mould, and below it the ID of the entry it replaces; updateModule needs both
     * again after each reload.
     */
    private RecipeDetail.MouldArea mould;
    private String mouldId;
    private RecipeDetailHeader detailHeader;
    private RecipeDetailFooter detailFooter;
    private RecipeDetail recipeDetail;
    private KWTimer kwTimer;
    private String recipeId;//配方ID
    private String collectionStatus;//收藏状态:0为未收藏，1为已收藏
    private String time1;
    private AlertDialog alertDialog;
    /**
     * Page index taken from EXTRA_KEY_POSITION when the landscape screen brings this activity back
     * through onNewIntent, and passed on at the next rotation; it is 0 until then.
     */
    private int position;
    private SharedPreferences preferences;
    /**
     * First-run flags kept in the "recipeDetailActivity" preferences. Both start true and are
     * written false once the floating-window prompt has been shown.
     */
    private boolean isFirst = true;
    private boolean clickClockFirst = true;
    private AlertDialog promptDialog;
    /**
     * Null until requestGetShareTemplate succeeds; the share handler refuses to share while it is
     * null.
     */
    private TemplateContent templateContent;
    private String recipeName;
    private SwitchShareWindow popupWindow;

    @Override
    protected void onCreate(Bundle saveInstanceState){
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_recipe_detail);
        // The views must exist before registerListener uses them, and setUp must run before
        // requestGetShareTemplate because it sets recipeId, which the request sends. The recipe
        // itself is loaded in onResume.
        findViews();
        setUp();
        registerListener();
        requestGetShareTemplate();
    }

    private void setUp() {
        recipeId = getIntent().getStringExtra("RecipeID");
        // With no ID, preferences stay null and onResume shows a toast and finishes the activity.
        if (TextUtils.isEmpty(recipeId)) {
            ToastUtil.show(RecipeDetailActivity.this, "获取数据失败，请重试");
        }else{
            preferences = getSharedPreferences("recipeDetailActivity", MODE_PRIVATE);
            isFirst = preferences.getBoolean("isFirst", true);
        }
    }

    private void findViews(){
        lvRecipe = (ListView) findViewById(R.id.lvRecipe);

        adapter = new RecipeDetailAdapter(this);
        detailHeader = new RecipeDetailHeader(this);
        // The header and footer are added before setAdapter, which older ListView versions
        // require.
        lvRecipe.addHeaderView(detailHeader);
        detailFooter = new RecipeDetailFooter(this);
        lvRecipe.addFooterView(detailFooter);

        lvRecipe.setAdapter(adapter);
    }

    private void registerListener(){
        this.setRightImageRight(R.drawable.wshare, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               doClickShare();
            }
        });
        // The clock button uses the listener field declared below, so it is created before this
        // call.
        setRightImageCenter(R.drawable.ic_clock_xh, listener);
        setRightImageLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换收藏状态
                if (collectionStatus.equals("0")) {
                    // A status other than "0" or "1" leaves the tap with no effect.
                    requestUpdateFavourite("1");
                }else if (collectionStatus.equals("1")) {
                    requestUpdateFavourite("0");
                }
            }
        });
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Posted on the list view, so setRightImageCenter(true) runs on the UI thread 300 ms
            // after the tap.
            lvRecipe.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRightImageCenter(true);
                }
            }, 300);
            MyApplication application = (MyApplication) getApplicationContext();
            int testTime = application.getTime();
            // When the application reports a time above 0, no timer screen opens. A broadcast
            // instead carries the message and the two button labels under "msg", "commit" and
            // "cancel".
            if (testTime>0){
                String msg = getString(R.string.diaolog_time_content);//广播参数
                String commit = getString(R.string.negative_button_cancel);
                String cancel = getString(R.string.dialog_time_no_cancel);
                Intent intent = new Intent("com.example.broadcast.Local_Broadcast");
                intent.putExtra("msg", msg);
                intent.putExtra("commit", commit);
                intent.putExtra("cancel", cancel);
                sendBroadcast(intent);
            }else{
                // Re-read on every tap, so a value written on an earlier tap takes effect at once.
                clickClockFirst = preferences.getBoolean("clickClockFirst", true);
                // On MIUI only the first clock tap shows the floating-window prompt, and both
                // flags are saved false so the prompt does not come back. That tap opens
                // TimeActivity only if the user confirms.
                if (MIUIUtil.isMIUI() && isFirst && clickClockFirst) {
                    showDialog();
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("isFirst", false);
                    editor.putBoolean("clickClockFirst", false);
                    editor.commit();
                }else{
                    Intent intent = new Intent(RecipeDetailActivity.this,TimeActivity.class);
                    // Request code 100. onActivityResult treats any code other than 102 that ends
                    // with RESULT_OK as a timer result.
                    startActivityForResult(intent, 100);
                    overridePendingTransition(R.anim.slide_in, 0);
                }
            }
        }
    };

    private void showDialog() {
        // Any earlier prompt is dismissed first, so only one is on screen.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        alertDialog = new AlertDialog.Builder(this).setTitle(R.string.register_dialog_title)
                .setMessage(R.string.dialog_open_floating_window).setPositiveButton(getResources().getString(R.string.positive_button_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming opens the timer screen the same way as the path without the
                        // prompt. The dialog has no negative button, so dismissing it opens
                        // nothing.
                        Intent intent = new Intent(RecipeDetailActivity.this, TimeActivity.class);
                        startActivityForResult(intent, 100);
                        overridePendingTransition(R.anim.slide_in, 0);
                    }
                }).create();
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog window is drawn at 80% opacity.
        lp.alpha = 0.8f;
        window.setAttributes(lp);
        alertDialog.show();
    }

    /**
     * 点击分享
     */
    private void doClickShare() {
        // Any open share popup is closed before a new one is created, so taps do not stack popups.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        popupWindow = new SwitchShareWindow(this, shareListeners);
        // The popup is anchored to the bottom edge of rlAllLayout.
        popupWindow.showAtLocation((View) findViewById(R.id.rlAllLayout), Gravity.BOTTOM, 0, 0);
    }

    private View.OnClickListener shareListeners = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The popup closes on every choice. Until the share template has come, sharing is
            // refused with a toast. Sina goes to Weibo, rlCancel does nothing, and any other id goes
            // to weChatShare, which ignores ids it does not know.
            popupWindow.dismiss();
            if (templateContent == null) {
                ToastUtil.show(RecipeDetailActivity.this, "请默默等待数据加载完毕o(∩_∩)o ");
                return;
            }
            if (v.getId() == R.id.tvSinaBlog) {
                shareToWeiBo();
            }else if(v.getId() != R.id.rlCancel){
                shareToWeChat(v.getId());
            }
        }
    };

    /**
     * Posts content followed by pageUrl to Weibo. It shares text only when thumbPicURL2 is empty
     * or the image fails to load, and adds the image once it has loaded.
     */
    private void shareToWeiBo(){
        initWeiBo();
        final MyApplication application = (MyApplication) weakThis.get().getApplication();
        if (TextUtils.isEmpty(templateContent.thumbPicURL2)) {
            WeiBoUtil.shareToWB(templateContent.content+templateContent.pageUrl,null,null, RecipeDetailActivity.this, application);

        }else{
            // This image comes through APIManager's ImageLoader, while the WeChat path uses
            // ImageCacheManager's.
            APIManager.getInstance(this).getImageLoader().get(templateContent.thumbPicURL2, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    WeiBoUtil.shareToWB(templateContent.content+templateContent.pageUrl,null,null, RecipeDetailActivity.this, application);

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                    // Volley's ImageLoader can call onResponse first with a null bitmap while the
                    // request is in flight and again with the image, so only the call that carries
                    // a bitmap shares.
                    if (imageContainer.getBitmap() != null) {
                        Bitmap bitmap = imageContainer.getBitmap();
                        WeiBoUtil.shareToWB(templateContent.content+templateContent.pageUrl,bitmap,null, RecipeDetailActivity.this,application);
                        bitmap.isRecycled();
                    }
                }
            });
        }
    }

    /**
     * Copies title, content and pageUrl into finals that the image callbacks can read. The
     * thumbnail comes from thumbPicURL, and an empty URL or a load error shares with no thumbnail.
     */
    private void shareToWeChat(final int resId){
        final MyApplication application = (MyApplication) weakThis.get().getApplication();

        final String title = templateContent.title;
        final String content = templateContent.content;
        final String pageUrl = templateContent.pageUrl;
        if (TextUtils.isEmpty(templateContent.thumbPicURL)) {
            weChatShare(resId,title,content,null,pageUrl,application);
        }else{
            ImageCacheManager.getInstance().getImageLoader().get(templateContent.thumbPicURL, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    weChatShare(resId,title,content,null,pageUrl,application);
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                    // The null check skips the first, empty callback that Volley's ImageLoader can
                    // make before the image arrives.
                    if (imageContainer.getBitmap() != null) {
                        // The share recycles its thumbnail, so it gets a copy of the cached bitmap.
                        Bitmap bitmap = imageContainer.getBitmap();
                        weChatShare(resId,title,content,bitmap.copy(bitmap.getConfig(), false),pageUrl,application);
                    }
                }
            });
        }
    }
    //判空 微信分享
    private void weChatShare(int resId,String title, String content, Bitmap bm, String pageUrl, MyApplication application) {
        // Title and page URL are both required. If either is missing, only a toast is shown and
        // nothing is sent.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(pageUrl)) {
            ToastUtil.show(RecipeDetailActivity.this, "分享失败,服务器返回数据不全╯﹏╰");
        }else{
            Bitmap thumbBmp=null;
            if (bm==null) {
                thumbBmp = null;
            }else{
                thumbBmp = bm;
            }
            // Friends and Favorite use the recipe name plus "配方分享" once a recipe has loaded, and
            // the template title before that. The circle share passes content as both title and
            // description.
            if(resId == R.id.tvWeiXinFriends){
                if(!TextUtils.isEmpty(recipeName)){
                    WeChatUtil.shareToFriend(recipeName+"配方分享", content, thumbBmp, pageUrl, application);
                }else{
                    WeChatUtil.shareToFriend(title, content, thumbBmp, pageUrl, application);
                }
            } else if (resId == R.id.tvWeiXinGroup) {
                WeChatUtil.shareToCircle(content, content, thumbBmp,pageUrl, application);
            } else if (resId == R.id.tvWeiXinCollect) {
                if(!TextUtils.isEmpty(recipeName)){
                    WeChatUtil.shareToFavorite(recipeName+"配方分享", content, thumbBmp, pageUrl, application);
                }else{
                    WeChatUtil.shareToFavorite(title, content, thumbBmp, pageUrl, application);
                }
            }
            // The copy made in shareToWeChat is recycled once the share call returns, so the
            // cached original stays usable.
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
        }
    }

    /**
     * 更新收藏状态
     * @param type  0为取消收藏，1为添加收藏
     */
    private void requestUpdateFavourite(String type){
        showLoading(false);
        Hashtable<String,String> parameters = new Hashtable<String,String>();
        // Type is "1" to add and "0" to remove, as the caller flips the current collectionStatus.
        parameters.put("RecipeID", recipeId);
        parameters.put("Type", type);
        parameters.put("RecipeType", "0");

        // On success the local state takes the requested type, so two quick taps end as the
        // server does. The icon is refreshed either way.
        APIManager.getInstance(this).updateFavorite(parameters, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The activity is fetched through weakThis, and the callback does nothing if that
                // returns null.
                RecipeDetailActivity theActivity = (RecipeDetailActivity) weakThis.get();
                if (theActivity!=null) {
                    theActivity.hideLoading();
                    theActivity.showException(volleyError);
                }
            }
        }, new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel baseModel) {
                RecipeDetailActivity theActivity = (RecipeDetailActivity) weakThis.get();
                if (theActivity!=null) {
                    theActivity.hideLoading();
                    // Local state changes only when hasError reports no error. For example, with
                    // status "0" a tap sends "1", and success sets "1" and shows heartsolid.
                    if (!theActivity.hasError(baseModel, true)) {
                        if (type.equals("1")) {
                            ToastUtil.show(theActivity,"收藏成功 ");
                            collectionStatus = "1";
                        }else if (type.equals("0")) {
                            ToastUtil.show(theActivity,"取消收藏 ");
                            collectionStatus = "0";
                        }
                        updateCollectionView();
                    }
                }
            }
        });
    }

    /**
     * 配方详情
     */
    private void requestGetRecipe(){
        // The loading view is shown only while the list is empty, on the first load. Reloads from
        // later onResume calls refresh without it.
        if(adapter!=null && adapter.getCount() == 0){
            showLoading(false);
        }
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        parameters.put("id", recipeId);
        APIManager apiManager = APIManager.getInstance(this);
        apiManager.getRecipe(parameters,new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                RecipeDetailActivity theActivity = (RecipeDetailActivity) weakThis.get();
                if (theActivity!=null) {
                    theActivity.hideLoading();
                    theActivity.showException(volleyError);
                    // On failure the screen is also switched to its no-network state, which a
                    // later successful load turns off.
                    theActivity.isShowNoNetwork(true);
                }
            }
        }, new Response.Listener<RecipeDetail>() {
            @Override
            public void onResponse(RecipeDetail recipeDetail) {
                RecipeDetailActivity theActivity = (RecipeDetailActivity) weakThis.get();
                if (theActivity != null) {
                    theActivity.hideLoading();
                    if (!theActivity.hasError(recipeDetail, true)) {
                        isShowNoNetwork(false);
                        // This runs on every onResume, so the tool and foot views are cleared
                        // before being filled again.
                        detailHeader.removeAllToolView();
                        detailFooter.removeAllFootView();
                        // Kept for rotation, which passes it to the landscape screen, and for
                        // mould swaps in onActivityResult.
                        RecipeDetailActivity.this.recipeDetail = recipeDetail;
                        adapter.setData(recipeDetail.stepAreas);
                        detailHeader.setData(recipeDetail.titleArea);
                        if (recipeDetail.titleArea != null) {
                            recipeName = recipeDetail.titleArea.recipeName;
                        }
                        detailHeader.setEquipmentAreas(recipeDetail.equipmentAreas);
                        detailHeader.setMouldAreas(recipeDetail.mouldAreas);
                        // If a mould was picked before this reload, the fresh mould list gets the
                        // picked mould copied over the entry with the saved ID.
                        if (mouldAreas!=null) {
                            updateModule(mouldId,mould);
                            detailHeader.updateMouldAreas(mouldAreas);
                        }
                        if (recipeDetail.titleArea!=null) {
                            detailHeader.setQuantiy(recipeDetail.titleArea.quantity,recipeDetail.titleArea.unit);
                        }
                        detailHeader.setMaterialAreas(recipeDetail.materialAreas);
                        // Runs after setMaterialAreas, so the newly set materials are scaled by
                        // the picked mould's cofficient.
                        if (mouldAreas!=null) {
                            detailHeader.updateMaterialQuantity(mould.cofficient);
                        }
                        if (recipeDetail.titleArea != null) {
                            detailFooter.setCommentArea(recipeDetail.titleArea.commentAfter);
                        }
                        detailFooter.setAchievementArea(recipeDetail.achievementAreas);
                        if (recipeDetail.titleArea!=null) {
                            detailFooter.setBakeRecordArea(recipeDetail.recordAreas,recipeId,recipeDetail.titleArea.recordSum);
                        }
                        detailFooter.setCommentArea(recipeDetail.commentArea,recipeId);
                        //配方收藏标记
                        if(RecipeDetailActivity.this.recipeDetail != null && RecipeDetailActivity.this.recipeDetail.titleArea!=null) {
                            // The favourite flag comes from titleArea.favorite, and the heart icon
                            // is redrawn from it.
                            collectionStatus = RecipeDetailActivity.this.recipeDetail.titleArea.favorite;
                            updateCollectionView();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape starts the landscape screen, with the loaded recipe, the current page and
        // the baking flag. If the recipe has not loaded yet, the extra is null and that screen
        // shows a toast and closes.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Intent intent = new Intent(this, RecipeDetailLandActivity.class);
            intent.putExtra("RecipeDetail", recipeDetail);
            intent.putExtra("EXTRA_KEY_POSITION", position);
            intent.putExtra("EXTRA_KEY_BAKING", isBakingRecipe);
            startActivity(intent);
        }
    }

    /**
     * Passed to the landscape screen, which uses it to choose RecipingDetailActivity over this
     * class when turning back to portrait. It stays false here.
     */
    protected boolean isBakingRecipe;//是否来自烘焙配方

    /**
     * 配方分享模板
     */
    private void requestGetShareTemplate() {
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        parameters.put("RecipeID", recipeId);
        parameters.put("Type", "0");
        APIManager apiManager = APIManager.getInstance(this);
        apiManager.getShareTemplate(parameters, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the template stays null, so share taps keep showing the waiting toast.
                showException(error);
            }
        }, new Response.Listener<TemplateContent>() {
            @Override
            public void onResponse(TemplateContent templateContent) {
                // A null response keeps any template already held.
                if (templateContent != null) {
                    RecipeDetailActivity.this.templateContent = templateContent;
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The landscape screen returns here with FLAG_ACTIVITY_CLEAR_TOP and its current page, so
        // the next rotation opens that same page.
        position = intent.getIntExtra("EXTRA_KEY_POSITION", 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 102 returns the chosen mould under "Module" and the ID of the mould it replaces
        // under "ModuleId".
        if (requestCode == 102) {
            if (Activity.RESULT_OK == resultCode) {
                mould = (RecipeDetail.MouldArea) data.getSerializableExtra("Module");
                mouldId = data.getStringExtra("ModuleId");
                updateModule(mouldId, mould);
                // The mould list is refreshed after the entry is replaced in place. It is then
                // saved in mouldAreas so later reloads apply the choice again, and the material
                // quantities are rescaled.
                detailHeader.updateMouldAreas(recipeDetail.mouldAreas);
                mouldAreas = recipeDetail.mouldAreas;
                detailHeader.updateMaterialQuantity(mould.cofficient);
            }
        } else if (Activity.RESULT_OK == resultCode) {
            int t = data.getExtras().getInt("time");
            MyApplication application = (MyApplication) getApplicationContext();
            if (t == 0) {
                application.quit();
            }else {
                application.addTimeView();
                application.startTimer(t);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
       // The recipe is requested again on every resume. Without an ID the activity closes.
       if(!TextUtils.isEmpty(recipeId)) {
           requestGetRecipe();
       }else{
           ToastUtil.show(RecipeDetailActivity.this, "找不到相关配方");
           finish();
       }
    }

    /**
     * Overwrites, in place, every entry in the loaded mould list whose mouldID equals oldModuleId
     * with the new mould's fields. For example, list [A, B], old ID "A" and new mould C give [C,
     * B]. With no match, or before a recipe has loaded, nothing changes.
     */
    private void updateModule(String oldModuleId, RecipeDetail.MouldArea mould) {
        if (recipeDetail != null && recipeDetail.mouldAreas != null) {
            ArrayList<RecipeDetail.MouldArea> mouldList = recipeDetail.mouldAreas;
            for (int i = 0; i < mouldList.size(); i++) {
                RecipeDetail.MouldArea oldMould = mouldList.get(i);
                if (oldMould.mouldID.equals(oldModuleId)) {
                    oldMould.mouldID = mould.mouldID;
                    oldMould.mouldName = mould.mouldName;
                    oldMould.mouldPicURL = mould.mouldPicURL;
                    oldMould.cofficient = mould.cofficient;
                    oldMould.quantity = mould.quantity;
                }
            }
        }
    }

    /**
     * 收藏状态
     */
    private void updateCollectionView() {
        // The heart icon is set only for a logged-in user; otherwise it is left as it is.
        if (LoginManager.getInstance(RecipeDetailActivity.this).isLogin()) {
            if (collectionStatus.equals("0")) {
                setRightImageLeft(R.drawable.heartline);
            }else if (collectionStatus.equals("1")) {
                setRightImageLeft(R.drawable.heartsolid);
            }
        }
    }
}
