/*
 * Shows one shared moment with its comment thread, and lets the signed-in user post text and emoji
 * comments. onCreate reads the moment id and author id from the intent, puts the moment into a
 * list header, and loads the first page of comments. Pulling down reloads from the start, and
 * pulling up appends the next page, with pageContinue telling the server which one. toUserId holds
 * who a new comment answers: the author by default, or a commenter whose row was tapped. A global
 * layout listener measures the soft keyboard so the emoji panel can take its height, and network
 * callbacks go through weakThis before they touch the screen.
 */
package com.belleto.qihong.activity.circle;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.adapter.CircleReplyAdapter;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.compoment.CircleDetailHeadView;
import com.belleto.qihong.manager.SettingsManager;
import com.belleto.qihong.pojo.BaseModel;
import com.belleto.qihong.pojo.CirclDetail;
import com.belleto.qihong.pojo.Message;
import com.belleto.qihong.pojo.MessageList;
import com.belleto.qihong.pojo.NotificationCount;
import com.belleto.qihong.pojo.User;
import com.belleto.qihong.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * 详情分享
 */
public class CircleDetailActivity extends BaseActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener{

    private PullToRefreshListView lvReply;
    private Button ivFace;
    private EmojiconEditText etComment;
    private TextView tvSend;
    private LinearLayout llEmoji;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    private CircleReplyAdapter adapter;

    /**
     * Height the window loses to system UI with no keyboard up, taken from the first layout pass.
     * Later passes compare their height against it.
     */
    private int inputViewOffset = 0;
    /**
     * Difference from that baseline at the last pass where it changed. It is negative while a
     * keyboard covers the screen, so it is used through Math.abs, and it is not reset when the
     * keyboard closes.
     */
    private int keyboardHeight = 0;
    private boolean isShowKeyBord = false;
    /**
     * Emoji panel height in pixels, used until a keyboard height has been measured.
     */
    private static final int DEFAULT_KEYBORD = 540;

    private CircleDetailHeadView headView;
    private String pageContinue = "0";//是否翻页 0:不翻页 1:翻页（上拉时）

    private String momentId;//列表中的id
    private String toUserId;//需要评论 的 用户id（点击评论则需要更新）
    private User user;

    /**
     * Every network callback reads the activity through this reference and skips its work when
     * get() returns null.
     */
    private final WeakReference<CircleDetailActivity> weakThis = new WeakReference<>(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_detail);

        // Order matters: registerListener dereferences headView, which setUp creates only when
        // both the moment id and the user id extras are present; without them the screen closes
        // after setUp's toast.
        findViews();
        setUp();
        if (null == headView) {
            finish();
            return;
        }
        registerListener();
        requestGetMoment();
        requestListMessage();
    }

    private void findViews() {
        lvReply = (PullToRefreshListView) findViewById(R.id.lvReply);
        ivFace = (Button) findViewById(R.id.ivFace);
        etComment = (EmojiconEditText) findViewById(R.id.etComment);
        tvSend = (TextView) findViewById(R.id.tvSend);
        llEmoji = (LinearLayout) findViewById(R.id.llEmoji);
        addEmojiView(); //加载表情view
    }

    private void setUp() {
        setTitle("分享详情");
        momentId = getIntent().getStringExtra("EXTRA_MOMENT_ID");
        toUserId = getIntent().getStringExtra("EXTRA_USER_ID");
        // Both extras must be non-empty. Only then is the header built and the user read; the user
        // is read once here, so requestAddMessage sees the login state from when the screen
        // opened.
        if ((!TextUtils.isEmpty(momentId)) && (!TextUtils.isEmpty(toUserId))) {
            headView = new CircleDetailHeadView(this);
            lvReply.getRefreshableView().addHeaderView(headView);

            user = SettingsManager.getUser();
        } else {
            ToastUtil.show(this,"传送门异常，数据未到达-_-。sorry！");
        }
    }

    /**
     * 加载表情view
     */
    private void addEmojiView() {
        // The emoji fragment is attached 300 ms later on the main thread, not during onCreate. By
        // then the screen may have been left or closed, so the commit allows a lost state.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity listens for both emoji taps and backspace taps; onEmojiconClicked
                // and onEmojiconBackspaceClicked pass them on into etComment.
                EmojiconsFragment emojiFragment = new EmojiconsFragment();
                emojiFragment.setOnEmojiconBackspaceClickedListener(CircleDetailActivity.this);
                emojiFragment.setOnEmojiconClickedListener(CircleDetailActivity.this);
                getSupportFragmentManager().beginTransaction().replace(R.id.llEmoji, emojiFragment).commitAllowingStateLoss();
            }
        }, 300);
    }

    private void registerListener() {
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAddMessage();
            }
        });

        // Tapping comment in the header sets the reply target back to the moment's author from the
        // intent, undoing any earlier tap on a comment row.
        headView.setCommentListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etComment.setHint("说点什么吧^o^");
                toUserId = getIntent().getStringExtra("EXTRA_USER_ID");
            }
        });

        lvReply.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only positions above 1 are read as comments. Lower positions, which include the
                // header added in setUp, are never cast to Message.
                if (position > 1) {
                    Message message = (Message) parent.getAdapter().getItem(position);
                    User user = message.fromUser;
                    if (null != user) {
                        etComment.setHint("回复" + user.nickname + ":");
                        toUserId = user.userID;
                    }
                }
            }
        });

        lvReply.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageContinue = "0";
                requestListMessage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageContinue = "1";
                // With no comments there is nothing to page, so pull-up is turned off by switching
                // to pull-from-start only, and the refresh ends at once. A later answer with
                // comments turns it on again.
                if (null == adapter || adapter.getCount() == 0) {
                    lvReply.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    lvReply.onRefreshComplete();
                } else {
                    requestListMessage();
                }
            }
        });

        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                etComment.getWindowVisibleDisplayFrame(r);
                int screenHeight = etComment.getRootView().getHeight();
                // Worked example: a root view 1920 px tall with a visible frame of 1850 px gives
                // 70, which the first pass stores. When the keyboard leaves 1200 px visible, the
                // difference is 720, so keyboardHeight becomes 70 - 720 = -650 and the emoji panel
                // is set to 650 px.
                int heightDifference = screenHeight - (r.bottom - r.top);
                if (inputViewOffset == 0) {
                    inputViewOffset = heightDifference;
                } else {
                    if (inputViewOffset != heightDifference) {
                        keyboardHeight = inputViewOffset - heightDifference;
                        isShowKeyBord = true;
                    } else {
                        // A difference equal to the baseline means no keyboard is up. The ivFace
                        // handler reads isShowKeyBord to decide what a tap does.
                        isShowKeyBord = false;
                    }
                }
                // Setting the mode lays the window out again, which calls this listener again, so
                // it is set only when it changes; otherwise the window lays out on every frame.
                int softInputMode = llEmoji.isShown() ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                        : WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
                if (getWindow().getAttributes().softInputMode != softInputMode) {
                    getWindow().setSoftInputMode(softInputMode);
                }
                if (keyboardHeight != 0) {
                    // The panel height is set on each layout pass, so once the keyboard has been
                    // measured the panel matches its height.
                    llEmoji.getLayoutParams().height = Math.abs(keyboardHeight);
                } else {
                    llEmoji.getLayoutParams().height = DEFAULT_KEYBORD;
                }
            }
        };
        etComment.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the panel shown, a tap hides the keyboard if it is up and the panel
                // otherwise. With the panel hidden, a tap shows it.
                if (v == ivFace) {
                    if (llEmoji.isShown()) {
                        if (isShowKeyBord) {
                            hideKeyBord();
                        } else {
                            llEmoji.setVisibility(View.GONE);
                        }
                    } else {
                        llEmoji.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        ivFace.setOnClickListener(listener);
    }

    /**
     * 表情相关
     */
    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(etComment, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(etComment);
    }

    public void showKeyBord() {
        // Runs 20 ms later. toggleSoftInput flips the keyboard's current state, so it shows the
        // keyboard only if the keyboard is hidden at that moment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) etComment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
            }
        }, 20);
    }

    public void hideKeyBord() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS closes a keyboard the user opened, but not one shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(etComment.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onDestroy() {
        // The listener exists only if registerListener ran, which needs headView. On the early
        // finish path in onCreate the field stays null and nothing is removed.
        if (globalLayoutListener != null) {
            etComment.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        }
        super.onDestroy();
    }

    /**
     * 获取Moment详情
     */
    private void requestGetMoment() {
        // The loading indicator shown here is hidden by this request's callbacks. The comment list
        // request sent right after it also calls hideLoading when its own answer comes back.
        showLoading();
        Hashtable<String,String> parameters = new Hashtable<>();
        parameters.put("MomentID", momentId);

        APIManager.getInstance(this).getMoment(parameters, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CircleDetailActivity weakActivity = weakThis.get();
                if (null != weakActivity) {
                    weakActivity.hideLoading();
                    weakActivity.showException(error);
                }
            }
        }, new Response.Listener<CirclDetail>() {
            @Override
            public void onResponse(CirclDetail circlDetail) {
                CircleDetailActivity weakActivity = weakThis.get();
                if (null != weakActivity) {
                    weakActivity.hideLoading();
                    if (null != circlDetail && !weakActivity.hasError(circlDetail, true)) {
                        // The moment fills the list header. A null answer or one that hasError
                        // rejects leaves the header empty.
                        headView.setData(circlDetail.moment);
                    }
                }
            }
        });
    }

    /**
     * 获取评论列表
     */
    private void requestListMessage() {
        Hashtable<String,String> parameters = new Hashtable<>();
        parameters.put("MomentID", momentId);
        // Only the moment id and the Continue flag are sent, with no offset. Which comments come
        // next is up to the server.
        parameters.put("Continue", pageContinue);

        APIManager.getInstance(this).listMessage(parameters, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CircleDetailActivity weakActivity = weakThis.get();
                if (null != weakActivity) {
                    weakActivity.hideLoading();
                    weakActivity.showException(error);
                    // The refresh is ended on every outcome, so the pull indicator never stays
                    // spinning.
                    lvReply.onRefreshComplete();
                }
            }
        }, new Response.Listener<MessageList>() {
            @Override
            public void onResponse(MessageList messageList) {
                CircleDetailActivity weakActivity = weakThis.get();
                if (null != weakActivity) {
                    weakActivity.hideLoading();
                    if (null != messageList && !weakActivity.hasError(messageList, true)) {
                        // The first page builds a new adapter; a further page is added after the
                        // comments shown.
                        if (pageContinue.equals("1")) {
                            adapter.addData(messageList.messageList);
                        } else {
                            adapter = new CircleReplyAdapter(weakActivity, messageList.messageList);
                            lvReply.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                        lvReply.onRefreshComplete();
                        // Both pull directions are turned on after each successful page. This
                        // undoes the pull-from-start-only mode set when pull-up found no comments.
                        lvReply.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        lvReply.onRefreshComplete();
                    }
                }
            }
        });
    }

    /**
     * 发表评论
     */
    private void requestAddMessage() {
        String content = etComment.getText().toString();
        // Blank text sends nothing and shows no message. Without a user a login toast is shown
        // instead.
        if (!TextUtils.isEmpty(content)) {
            if (null == user) {
                ToastUtil.show(this, "你还没有登录哦，请登录后再来~~");
            } else {
                Hashtable<String,String> parameters = new Hashtable<>();
                parameters.put("MomentID", momentId);
                // toUserId is the author unless a comment row was tapped after the last tap on the
                // header's comment button.
                parameters.put("toUserID", toUserId);
                parameters.put("Content", content);

                // The input box is cleared when the request is sent, before the server answers.
                // The text is gone whether or not the post succeeds.
                etComment.setText("");
                APIManager.getInstance(this).addMessage(parameters, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CircleDetailActivity weakActivity = weakThis.get();
                        if (null != weakActivity) {
                            weakActivity.hideLoading();
                            weakActivity.showException(error);
                        }
                    }
                }, new Response.Listener<BaseModel>() {
                    @Override
                    public void onResponse(BaseModel response) {
                        CircleDetailActivity weakActivity = weakThis.get();
                        if (null != weakActivity) {
                            weakActivity.hideLoading();
                            if (null != response && !weakActivity.hasError(response, true)) {
                                ToastUtil.show(weakActivity, "评论成功o(∩_∩)o ");
                                getMyApplication().isSendCircle = true;
                                // After a successful post, the header count and the comment list
                                // are both requested again, the list from its first page.
                                requestGetCommentCount();
                                pageContinue = "0";
                                requestListMessage();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 获取评论计数
     */
    private void requestGetCommentCount() {
        Hashtable<String,String> parameters = new Hashtable<>();
        parameters.put("MomentID", momentId);

        APIManager.getInstance(this).getCommentCount(parameters, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, new Response.Listener<NotificationCount>() {
            @Override
            public void onResponse(NotificationCount response) {
                // Errors from this request are ignored, and a null answer or an empty count leaves
                // the header's number as it was.
                if (null != response && !TextUtils.isEmpty(response.count)) {
                    headView.updateCommentSum(response.count);
                }
            }
        });
    }
}
