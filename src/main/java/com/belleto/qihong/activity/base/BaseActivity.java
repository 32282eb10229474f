/*
 * Serves as the common base screen for the app's activities. Each subclass layout is placed inside
 * a shared frame that holds a header bar, a search row, and loading, no-data and no-network
 * overlays, and most public methods simply fill or toggle those views. setContentView must run
 * first, because it inflates the frame and looks up the views that the other helpers touch. The
 * lifecycle callbacks tell the application which activities are visible, start and stop a home-key
 * watcher, register a receiver that offers an exit dialog, and report to analytics. The class also
 * hides the keyboard on touches outside a focused text field, checks request results, and runs
 * Weibo single sign-on, forwarding activity results to its handler.
 */
package com.belleto.qihong.activity.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belleto.qihong.MyApplication;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.course.LessonCategoryActivity;
import com.belleto.qihong.activity.recipe.RecipeListActivity;
import com.belleto.qihong.compoment.HomeWatcher;
import com.belleto.qihong.pojo.BaseModel;
import com.belleto.qihong.util.AccessTokenKeeper;
import com.belleto.qihong.util.AndroidUtil;
import com.belleto.qihong.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class BaseActivity extends FragmentActivity {

    /**
     * Overlay shown by showLoading and hidden by hideLoading; like every view field here it is
     * assigned in findView, so it stays null until setContentView runs.
     */
    private View mLoadingLayout;
    private View mNoDataLayout;
    private TextView mNoDataTxt;
    private ImageView mNoDataImage;
    private RelativeLayout mHeaderLayout;
    private RelativeLayout rlNoNetWorkLayout;
    private LinearLayout mLyerLeft;
    private LinearLayout rlSearch;
    private ImageView mBtnLeft;
    private ImageView mBtnRight;
    private ImageView mRightImageLeft;
    private ImageView mRightImageCenter;
    private ImageView mRightImageRight;
    private ImageView mTitleImage;
    private Button btnList;
    private TextView tvRightLabel;
    private EditText mInput;
    private TextView mSearchBtn;
    private TextView mTVLeftLabel;
    private TextView mTxtRight;
    private TextView mTxtTitle;
    private View vHeaderLine;
    /**
     * Frame inside activity_base that receives the subclass layout; both setContentView overloads
     * put the caller's content here rather than at the window root.
     */
    private FrameLayout mContentLayout;
    /**
     * Exit prompt built by the broadcast receiver; kept so that a second broadcast does not stack
     * another dialog while this one is on screen.
     */
    private Dialog promptDialog;
    /**
     * Created on the first showProgressDialog call and reused afterwards.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Fetched in findView; dispatchTouchEvent checks it for null because touches can arrive before
     * any content view is set.
     */
    private InputMethodManager imm;
    /**
     * Last trimmed search text, written by the search button listener.
     */
    private String content;

    /**
     * Static, so every instance shares it; each onCreate reassigns it, and the home listener,
     * onResume and onStop all read it, so onCreate must have run before those.
     */
    private static MyApplication myApplication;
    protected WeakReference<? extends Activity> weakThis = new WeakReference<Activity>(this);
    private HomeWatcher mHomeWatcher;

    // 第三方登录
    private Oauth2AccessToken accessToken;
    /**
     * Kept in a field so onActivityResult can hand the result back to the same handler that
     * started authorization.
     */
    private SsoHandler ssoHandler;

    // 接收本地广播并弹出提示框
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Reads the prompt text and both button labels from the extras, so the sender decides
        // everything the dialog says.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String msg = intent.getStringExtra("msg");
            String commit = intent.getStringExtra("commit");
            String cancel = intent.getStringExtra("cancel");

            // The receiver is registered with a filter for just this action, so this check matches
            // every broadcast it gets.
            if (action.equals("com.example.broadcast.Local_Broadcast")) {
                // A new dialog is built only when none exists or the previous one is no longer
                // showing; a broadcast that arrives while one is on screen is dropped.
                if (promptDialog == null || !promptDialog.isShowing()) {
                    promptDialog = null;
                    promptDialog = new AlertDialog.Builder(BaseActivity.this)
                            .setTitle(context.getString(R.string.dialog_title_prompt))
                            .setMessage(msg)
                            .setPositiveButton(commit, new DialogInterface.OnClickListener() {
                                // Confirming calls quit on the application object.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((MyApplication) getApplicationContext()).quit();
                                }
                            }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                                // Cancelling runs no code of its own; the dialog simply closes.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for the lifecycle callbacks and the home-key listener below.
        myApplication = getMyApplication();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Installs the shared frame first so that findView can find its views; the caller's layout
        // is then inflated into mContentLayout with attachToRoot true, so it gets FrameLayout
        // parameters.
        super.setContentView(R.layout.activity_base);
        findView();
        LayoutInflater layoutInflater = getLayoutInflater();
        layoutInflater.inflate(layoutResID, mContentLayout, true);
        // Starts home-key watching and the exit-prompt receiver as soon as the views exist.
        initWatcher();
        registerReceiver();
    }

    @Override
    public void setContentView(View view) {
        // Uses the same frame as the resource overload, but adds the given view as is; this path
        // starts the home watcher and leaves receiver registration to onResume.
        super.setContentView(R.layout.activity_base);
        findView();
        mContentLayout.addView(view);
        initWatcher();
    }

    public void initWeiBo() {
        // An empty stored token means no earlier authorization was saved, so single sign-on
        // starts; a stored token is used as is.
        accessToken = AccessTokenKeeper.readAccessToken(this);
        if (TextUtils.isEmpty(accessToken.getToken())) {
            // 进行第三方认证
            ssoAuth();
        }
    }

    /**
     * Description: 注册Home键监听。
     */
    private void initWatcher() {
        // A new watcher is made per content view; onResume and onPause then start and stop it, so
        // setContentView has to run before the first onResume.
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                // Pressing home asks the application to remove its time view, the same call onStop
                // makes when no tracked activity is left alive.
                myApplication.removeTimeView();
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        mHomeWatcher.startWatch();
    }

    /**
     * Description: 查找控件。
     */
    private void findView() {
        // view_header
        mHeaderLayout = (RelativeLayout) findViewById(R.id.view_header_layoutMain);
        // Every reference is looked up after activity_base is inflated; some helpers below check
        // for null and others do not, so header methods called before setContentView may throw.
        rlSearch = (LinearLayout) findViewById(R.id.rlSearch);
        btnList = (Button) findViewById(R.id.btnList);
        mLyerLeft = (LinearLayout) findViewById(R.id.view_header_mLyerLeft);
        mBtnLeft = (ImageView) findViewById(R.id.view_header_mBtnLeft);
        mBtnRight = (ImageView) findViewById(R.id.view_header_mBtnRight);
        mTVLeftLabel = (TextView) findViewById(R.id.view_header_mTVLeftLabel);
        mTxtRight = (TextView) findViewById(R.id.view_header_mTxtRight);
        mTxtTitle = (TextView) findViewById(R.id.view_header_mTxtTitle);
        mTitleImage = (ImageView) findViewById(R.id.view_header_mBtnTitle);
        vHeaderLine = findViewById(R.id.vHeaderLine);
        mContentLayout = (FrameLayout) findViewById(R.id.ActivityBase_contentLayout);
        mLoadingLayout = findViewById(R.id.activity_base_loading_layout);
        mNoDataLayout = findViewById(R.id.activity_base_nodata_layout);
        mNoDataImage = (ImageView) findViewById(R.id.activity_base_nodata_image);
        mNoDataTxt = (TextView) findViewById(R.id.activity_base_nodata_text);
        // right_icon
        mRightImageLeft = (ImageView) findViewById(R.id.view_header_mTxtRight_clock);
        mRightImageCenter = (ImageView) findViewById(R.id.view_header_mTxtRight_edit);
        mRightImageRight = (ImageView) findViewById(R.id.view_header_mTxtRight_share);

        mInput = (EditText) findViewById(R.id.etSearchInput);
        mSearchBtn = (TextView) findViewById(R.id.tvSearchTxt);

        rlNoNetWorkLayout = (RelativeLayout) findViewById(R.id.activity_base_no_network_layout);

        //右侧文字标题的按钮
        tvRightLabel = (TextView) findViewById(R.id.tvRightLabel);

        // Keyboard service for the search button and touch dispatch. After this lookup, the back
        // row gets an empty label and a finish() click handler, the right text button is hidden,
        // and the click listeners are attached.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);


        // 默认显示的view
        setLeftLabel("");
        //默认隐藏右侧文字按钮
        hideRightLable();

        // 设置过监听器的空间
        registerListener();
    }

    private void registerListener() {
        // One listener serves both the search button and the list button, telling them apart by
        // the clicked view.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mSearchBtn) {
                    // The keyboard is hidden before the text is checked, so it goes away even when
                    // the input is rejected.
                    imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
                    // Trimmed, so '  soup  ' becomes 'soup' and input made only of spaces counts
                    // as empty.
                    content = mInput.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.show(BaseActivity.this, "搜索内容不能为空");
                    } else {
                        Intent intent = new Intent(BaseActivity.this,
                                RecipeListActivity.class);
                        // RecipeListActivity receives the mode marker EXTRA_SEARCH under
                        // EXTRA_KEY_STRING and the query under content.
                        intent.putExtra("EXTRA_KEY_STRING", "EXTRA_SEARCH");
                        intent.putExtra("content", content);
                        // The field is cleared before leaving, so this screen shows an empty
                        // search box on return.
                        mInput.setText("");
                        startActivity(intent);
                    }
                } else if (v == btnList) {
                    Intent intent = new Intent(BaseActivity.this,
                            LessonCategoryActivity.class);
                    startActivity(intent);
                }
            }
        };

        mSearchBtn.setOnClickListener(listener);
        btnList.setOnClickListener(listener);
    }

    public MyApplication getMyApplication() {
        return (MyApplication) this.getApplication();
    }


    //显示标题右侧的按钮，并且设置文字以及对应的点击事件
    public void setRightLabel(String txt, View.OnClickListener listener) {
        // Shows the text button and replaces both its text and its click handler; hideRightLable
        // hides it with GONE, so it then takes no space.
        tvRightLabel.setVisibility(View.VISIBLE);
        tvRightLabel.setText(txt);
        tvRightLabel.setOnClickListener(listener);
    }

    public void showRightLabel() {
        tvRightLabel.setVisibility(View.VISIBLE);
    }

    public void hideRightLable() {
        tvRightLabel.setVisibility(View.GONE);
    }

    /**
     * The value goes straight to setBackgroundColor, so pass a resolved ARGB color, not a resource
     * id.
     */
    public void setHeaderTitleBarBg(int colorId) {
        if (mHeaderLayout != null) {
            mHeaderLayout.setBackgroundColor(colorId);
        }
    }

    public void isHeaderTitleBarVisible(boolean isVisible) {
        if (isVisible) {
            mHeaderLayout.setVisibility(View.VISIBLE);
        } else {
            mHeaderLayout.setVisibility(View.GONE);
        }
    }

    public void setHeaderLineBackgroundColor(int colorId) {
        if (vHeaderLine != null) {
            vHeaderLine.setBackgroundColor(colorId);
        }
    }

    public void showSearchLayout() {
        if (rlSearch != null) {
            rlSearch.setVisibility(View.VISIBLE);
        }
    }

    public void hideSearchLayout() {
        if (rlSearch != null) {
            rlSearch.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding uses INVISIBLE, which keeps the space the back row takes; the right-side show methods
     * below hide their views the same way.
     */
    public void showBackBtn(boolean isShow) {
        if (isShow) {
            mLyerLeft.setVisibility(View.VISIBLE);
        } else {
            mLyerLeft.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Also forces the text title visible, even if setTitle has not been called yet.
     */
    public void setTitleTextColor(int colorId) {
        mTxtTitle.setTextColor(colorId);
        mTxtTitle.setVisibility(View.VISIBLE);
    }

    public void showRightBtn(boolean isShow) {
        if (isShow) {
            mBtnRight.setVisibility(View.VISIBLE);
        } else {
            mBtnRight.setVisibility(View.INVISIBLE);
        }
    }

    public void showRightClock(boolean isShow) {
        if (isShow) {
            mRightImageLeft.setVisibility(View.VISIBLE);
        } else {
            mRightImageLeft.setVisibility(View.INVISIBLE);
        }
    }

    public void showRightEdit(boolean isShow) {
        if (isShow) {
            mRightImageCenter.setVisibility(View.VISIBLE);
        } else {
            mRightImageCenter.setVisibility(View.INVISIBLE);
        }
    }

    public void showRightShare(boolean isShow) {
        if (isShow) {
            mRightImageRight.setVisibility(View.VISIBLE);
        } else {
            mRightImageRight.setVisibility(View.INVISIBLE);
        }
    }

    public void showRightTxt(boolean isShow) {
        if (isShow) {
            mTxtRight.setVisibility(View.VISIBLE);
        } else {
            mTxtRight.setVisibility(View.INVISIBLE);
        }
    }

    public void setRightTxt(String txt) {
        mTxtRight.setText(txt);
        // Top padding is whatever AndroidUtil.px2dip returns for 10, and the text is always
        // colored blue.
        mTxtRight.setPadding(0, AndroidUtil.px2dip(this, 10), 0, 0);
        mTxtRight.setTextColor(getResources().getColor(R.color.blue));
        showRightTxt(true);
    }

    /**
     * Reuses the right text view as an image button by giving it the ic_save background, so any
     * text set through setRightTxt is drawn on top of the image.
     */
    public void showRightImage(boolean isShow) {
        if (isShow) {
            mTxtRight.setVisibility(View.VISIBLE);
            mTxtRight.setBackgroundResource(R.drawable.ic_save);
        } else {
            mTxtRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null listener keeps whatever handler was set before, but the save image is shown either
     * way.
     */
    public void setRightImageOnClickListener(OnClickListener listener) {
        if (listener != null) {
            mTxtRight.setOnClickListener(listener);
        }
        showRightImage(true);
    }

    /**
     * Each right-icon setter that takes a resource id also makes that icon visible; the
     * listener-only setters leave visibility alone.
     */
    public void setRightImageLeft(int resId) {
    	if(mRightImageLeft != null){
    		mRightImageLeft.setImageResource(resId);
    		showRightClock(true);
    	}
    }
    
    public void setRightImageLeftListener(OnClickListener listener) {
    	if(mRightImageLeft != null){
    		mRightImageLeft.setOnClickListener(listener);
    	}
    }
    
    public void setRightImageCenter(int resId, View.OnClickListener listener) {
        if (mRightImageCenter != null) {
        	mRightImageCenter.setOnClickListener(listener);
            mRightImageCenter.setImageResource(resId);
            showRightEdit(true);
        }
    }
    
    public void setRightImageCenter(int resId) {
        if (mRightImageCenter != null) {
            mRightImageCenter.setImageResource(resId);
            showRightEdit(true);
        }
    }
    
    public void setRightImageCenterListener(OnClickListener listener) {
        if (mRightImageCenter != null) {
        	mRightImageCenter.setOnClickListener(listener);
        }
    }
    
    /**
     * 设置右侧中间按钮是否可点击
     */
    public void setRightImageCenter(boolean enble){
    	// Unlike the setters around it, this one has no null check, so it needs setContentView to
    	// have run.
    	mRightImageCenter.setEnabled(enble);
    }
    
    public void setRightImageRight(int resId, View.OnClickListener listener) {
        if (mRightImageRight != null) {
        	mRightImageRight.setOnClickListener(listener);
            mRightImageRight.setImageResource(resId);
            showRightShare(true);
        }
    }
    
    public void setRightImageRight(int resId) {
        if (mRightImageRight != null) {
            mRightImageRight.setImageResource(resId);
            showRightShare(true);
        }
    }
    
    public void setRightImageRightListener(View.OnClickListener listener) {
        if (mRightImageRight != null) {
        	mRightImageRight.setOnClickListener(listener);
        }
    }
    
    /**
     * Arguments are in dp; each is converted with AndroidUtil.dip2px against the given context
     * before being applied.
     */
    public void setmRightImageRightPadding(Context context,int left, int top, int right, int bottom) {
        if (mRightImageRight != null) {
        	mRightImageRight.setPadding(AndroidUtil.dip2px(context, left), AndroidUtil.dip2px(context, top), AndroidUtil.dip2px(context, right), AndroidUtil.dip2px(context, bottom));
        }
    }
    
    
    public void setRightTxtOnClickListener(OnClickListener listener) {
        if (listener != null) {
            mTxtRight.setOnClickListener(listener);
        }
    }

    /**
     * A click on the image goes to this listener when one is given; the surrounding back row keeps
     * its own handler from setOnClickBackBtnListener.
     */
    public void setLeftBtn(int resId, OnClickListener clickListener) {
        if (mBtnLeft != null) {
            mBtnLeft.setImageResource(resId);
            if (clickListener != null) {
                mBtnLeft.setOnClickListener(clickListener);
            }
            showBackBtn(true);
        }
    }

    /**
     * Each call reinstalls the finish() handler on the back row, replacing any handler set earlier
     * with setOnClickBackBtnListener.
     */
    public void setLeftLabel(String label) {
        mTVLeftLabel.setText(label);
        showBackBtn(true);
        setOnClickBackBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
    
    public void setOnClickBackBtnListener(OnClickListener l) {
        if (mLyerLeft != null) {
        	mLyerLeft.setOnClickListener(l);
        }
    }

    /**
     * Switching to a text title hides the image title; the resource-id overload below does the
     * same.
     */
    public void setTitle(String title) {
        mTitleImage.setVisibility(View.GONE);
        mTxtTitle.setVisibility(View.VISIBLE);
        mTxtTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        mTitleImage.setVisibility(View.GONE);
        mTxtTitle.setVisibility(View.VISIBLE);
        mTxtTitle.setText(titleId);
    }

    public void setLeftIcon(int resId) {
        mBtnLeft.setImageResource(resId);
        showBackBtn(true);
    }

    /**
     * Uses GONE, so the content frame can take the header's space, unlike the INVISIBLE used for
     * the header buttons.
     */
    public void hideHeaderView() {
        if (mHeaderLayout != null) {
            mHeaderLayout.setVisibility(View.GONE);
        }
    }

    public void setRightIcon(int resId, View.OnClickListener listener) {
        mBtnRight.setImageResource(resId);
        mBtnRight.setOnClickListener(listener);
        showRightBtn(true);
    }

    /**
     * Description:显示正在加载的界面
     */
    public void showLoading() {
        showLoading(true);
    }

    @SuppressLint("ResourceAsColor")
    public void showLoading(boolean defaultImg) {
        if (mLoadingLayout != null) {
            if (defaultImg) {
                mLoadingLayout.setBackgroundResource(R.drawable.backimage);
            } else {
                mLoadingLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            mLoadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 是否显示没有网络的布局
     *
     * @param flag true 为显示 false 为隐藏
     */
    public void isShowNoNetwork(boolean flag) {
        // true shows the no-network layout, false hides it with GONE.
        if (rlNoNetWorkLayout != null) {
            rlNoNetWorkLayout.setVisibility((flag ? View.VISIBLE : View.GONE));
        }
    }

    /**
     * Description: 显示网络断开的界面。
     */
    public void showNetworkDisconnet() {
        // This and showNoDataTips use the same image and differ only in the message and the reload
        // flag.
        showNoData(R.drawable.article_network_fail, "当前网络连接出错", true);
    }


    /**
     * Description: 显示当前没有数据的界面。
     */
    public void showNoDataTips() {
        showNoData(R.drawable.article_network_fail, "当前没有数据", false);
    }

    /**
     * Description: 显示无数据页面。
     */
    public void showNoData(int image, String message, final boolean reload) {
        // Fills the overlay image and message, then shows it; hideNoData hides it again.
        if (mNoDataLayout != null) {
            mNoDataImage.setImageResource(image);
            mNoDataTxt.setText(message);
            mNoDataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Description: 隐藏无数据页面。
     */
    public void hideNoData() {
        if (mNoDataLayout != null) {
            mNoDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Description: 隐藏正在加载的界面
     */
    public void hideLoading() {
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Description: 显示网络请求错误提示
     */
    public void showException(Exception e) {
        showException(e, null);
    }

    public void showException(Exception e, String message) {

        // An explicit message wins; otherwise a VolleyError shows a generic retry text and any
        // other exception shows its own message; when both are null nothing is shown.
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.show(this, message);

        } else if (e != null) {
            if (e instanceof VolleyError) {
                ToastUtil.show(this, "请求数据失败，请重试");
            } else {
                ToastUtil.show(this, e.getMessage());
            }
        }
    }

    public boolean hasError(BaseModel requestResult, boolean showToast) {
        boolean hasError = false;
           // Only a model with a non-null result other than "1" counts as failed, so a null model
           // or a null result returns false. Example: result "0" with an empty msg and showToast
           // true returns true and shows the generic retry text.
           if (requestResult != null
                && requestResult.result != null
                && !requestResult.result.equals("1")) {
            hasError = true;

            if (showToast) {
                String msg = null;
                if (requestResult != null) {
                    msg = requestResult.msg;
                }
                ToastUtil.show(this, TextUtils.isEmpty(msg) ? "请求数据失败，请重试" : msg);
            }
        }

        return hasError;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Down, move and second-pointer down first hide the keyboard when the touch lands outside
        // the focused text field, then take the normal dispatch path.
        if (ev.getAction() == MotionEvent.ACTION_DOWN
                || ev.getAction() == MotionEvent.ACTION_MOVE
                || ev.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev) && imm != null) {
                assert v != null;
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return super.dispatchTouchEvent(ev);
        }

        // Other actions, such as up and cancel, go straight to the window and then to onTouchEvent
        // if no view consumed them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    // 触摸点不在当前获得焦点的输入框内时返回 true
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Only a focused EditText qualifies; any other focused view, or none, returns false so the
        // keyboard is left alone.
        if (v != null && v instanceof EditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            // Bounds come from the view's window position plus its size. Example: a field at (20,
            // 100) sized 300 by 50 spans x 20 to 320 and y 100 to 150, so a touch at (50, 200)
            // lies below it and returns true. The comparisons are strict, so a touch exactly on an
            // edge counts as outside.
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this activity active in the application; onStop marks it inactive.
        myApplication.addActivityStatus(this, true);
        // Restarts the watcher that onPause stopped; mHomeWatcher comes from setContentView, so a
        // content view must already be set.
        mHomeWatcher.startWatch();
        // The time view is re-added only when getTime() is positive.
        if (myApplication != null && myApplication.getTime() > 0) {
            myApplication.addTimeView();
        }
        // Paired with the unregister in onPause, so the receiver only hears broadcasts while this
        // activity is in the foreground.
        registerReceiver();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        myApplication.addActivityStatus(this, false);
        // The time view is removed only when, after this activity is marked inactive, the
        // application reports that no tracked activity is still alive.
        boolean alived = myApplication.isAllActivityAlive();
        if (!alived) {
            myApplication.removeTimeView();
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHomeWatcher.stopWatch();
        unregisterReceiver(broadcastReceiver);
        MobclickAgent.onPause(this);
    }

    /**
     * 显示进度弹窗
     */
    protected void showProgressDialog() {
        showProgressDialog(null);
    }

    protected void showProgressDialog(String msg) {
        // The message is applied only when the dialog is first created; later calls reuse the
        // dialog with that first message.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(msg);
        }
        mProgressDialog.show();
    }

    /**
     * 隐藏进度弹窗
     */
    protected void hideProgressDialog() {
        // Does nothing if the dialog was never created.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Description: 更新数据，可能是　从网络中读取数据，也有可能是改变控件状态。
     */
    protected void updateDate() {
    }

    /**
     * 更新个人资料信息
     */
    protected void updateUserInfo() {

    }

    /**
     * 注册广播信息
     */
    private void registerReceiver() {
        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        // The same action string that onReceive checks.
        filter.addAction("com.example.broadcast.Local_Broadcast");
        registerReceiver(broadcastReceiver, filter);
    }

    // 适配滚动的listview
    public void addListHeader(PullToRefreshListView listView) {
        // Adds a transparent header 55 dp tall, converted by AndroidUtil.dip2px, as the first
        // header of the inner ListView, which pushes the rows down by that amount; each call adds
        // another spacer.
        View header = new View(this);
        int height = AndroidUtil.dip2px(this, 55);
        header.setBackgroundColor(Color.TRANSPARENT);
        header.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, height));
        listView.getRefreshableView().addHeaderView(header);
    }

    public void ssoAuth() {
        // Builds the auth info from the app key, a redirect address and the requested scopes, then
        // starts authorization through a new SsoHandler.
        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.baidu.com",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,invitation_write");
        //初始化ssohandler
        ssoHandler = new SsoHandler(this, authInfo);
        ssoHandler.authorize(new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException e) {
                ToastUtil.show(BaseActivity.this, "授权发生异常：" + e);
            }

            //读取放回微博的信息
            @Override
            public void onComplete(Bundle bundle) {
                // The bundle is parsed into a token. Only a session-valid token is saved through
                // AccessTokenKeeper, which initWeiBo later reads, and then doWeiBoAuthSuccess
                // runs.
                accessToken = Oauth2AccessToken.parseAccessToken(bundle);
                if (accessToken.isSessionValid()) {
                    //保存本地token
                    AccessTokenKeeper.writeAccessToken(getApplication(), accessToken);
                    doWeiBoAuthSuccess();
                } else {
                    // 以下几种情况，您会收到 Code：
                    // 1. 当您未在平台上注册的应用程序的包名与签名时；
                    // 2. 当您注册的应用程序包名与签名不正确时；
                    // 3. 当您在平台上注册的包名和签名与您当前测试的应用的包名和签名不匹配时。
                    String code = bundle.getString("code");
                    ToastUtil.show(BaseActivity.this, "授权失败：" + "errorCode:" + code);
                }

            }

            @Override
            public void onCancel() {
                ToastUtil.show(BaseActivity.this, "取消授权");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The handler exists only once ssoAuth has run; this forwarding is how it receives the
        // result of the sign-on screen it launched.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Empty hook for subclasses, run after a valid token has been saved.
     */
    protected void doWeiBoAuthSuccess() {
    }

    protected void doWeiBoAuthFail() {
    }

}
