package com.belleto.qihong.fragment.base;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.MyApplication;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.MainActivity;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.manager.LoginManager;
import com.belleto.qihong.manager.SettingsManager;
import com.belleto.qihong.pojo.BaseModel;
import com.belleto.qihong.pojo.NotificationCount;
import com.belleto.qihong.util.ToastUtil;

/**
 * Fragment基类
 * 
 * */
public abstract class BaseFragment extends Fragment {

    private View mRootView;
    private View mRelativeLayout;

    private ProgressDialog mProgressDialog;

    private RelativeLayout rlNoNetWorkLayout;

    private FrameLayout mLayerContextView;

    private ImageView mNoDataImage;
    private TextView mNoDataTxt;

    /**
     * 设置视图，由子类实现（用户定义的fragment都要实现）
     * 
     * @param layoutInflater
     *            布局获取类
     * @param container
     *            视图容器
     * */
    public abstract void setContentView(LayoutInflater layoutInflater, ViewGroup container);

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated without attaching, because the framework adds the returned view
        // to container.
        mRootView = inflater.inflate(R.layout.fragment_base, container, false);
        findViews();
        // findViews must run first: subclasses call showLoading, hideNoData and similar methods
        // from setContentView, and those need the fields set. Subclass layouts are inflated into
        // mLayerContextView, not the root.
        setContentView(LayoutInflater.from(getActivity()), mLayerContextView);

        super.onCreateView(inflater, container, savedInstanceState);
        return mRootView;
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    private void findViews() {

        mLayerContextView = (FrameLayout) mRootView.findViewById(R.id.fragment_base_mLayerContextView);
        mRelativeLayout = mRootView.findViewById(R.id.fragment_base_loading_layout);
        mNoDataImage = (ImageView) mRootView.findViewById(R.id.fragment_base_nodata_image);
        mNoDataTxt = (TextView) mRootView.findViewById(R.id.fragment_base_nodata_text);
        rlNoNetWorkLayout = (RelativeLayout) mRootView.findViewById(R.id.activity_base_no_network_layout);
    }

    protected MainActivity getMainActivity() {

        // Returns null before attach or after detach. The cast fails if the host is not a
        // MainActivity.
        return (MainActivity) getActivity();
    }

    protected MyApplication getMyApplication() {

        return getMainActivity().getMyApplication();
    }

    protected void setTitle(String title) {

        ((BaseActivity) getActivity()).setTitle(title);
    }

    /**
     * 当前fragment打开
     * */
    public void showFragment() {

        // The host may be detached when this is called.
        if (getMainActivity() != null) {

            getMainActivity().showBackBtn(false);
            getMainActivity().showRightBtn(false);
        }
    }

    /**
     * 当前fragment 关闭
     * */
    public void hideFragment() {}

    /** 网络错误 */
    public void showNetworkDisconnet() {

        showNoData(R.drawable.article_network_fail, "当前网络连接出错", true);
    }

    /** 子类可重写,提示无可显示内容 */
    public void showNoDataTips() {

        showNoData(R.drawable.article_network_fail, "当前没有数据", false);
    }

    /** 显示无数据提示 */
    public void showNoData(int imageResId, String text, boolean reload) {

        // Only the image and text change here; the reload flag has no effect in this method.
        mNoDataImage.setImageResource(imageResId);
        mNoDataTxt.setText(text);
        mNoDataImage.setVisibility(View.VISIBLE);
        mNoDataTxt.setVisibility(View.VISIBLE);
    }

    public void hideNoData() {

        mNoDataImage.setVisibility(View.GONE);
        mNoDataTxt.setVisibility(View.GONE);
    }

    public void isShowNoNetwork(boolean bool) {

        // findViewById returns null when the inflated layout has no view with this id.
        if (rlNoNetWorkLayout != null) {

            rlNoNetWorkLayout.setVisibility(bool ? View.VISIBLE : View.GONE);
        }
    }

    public void showLoading() {

        showLoading(true);
    }

    /**
     * 显示加载视图
     * 
     * @param defaultImg
     *            true：展示图片
     */
    @SuppressLint("ResourceAsColor")
    public void showLoading(boolean defaultImg) {

        if (mRelativeLayout != null) {
            if (defaultImg) {
                mRelativeLayout.setBackgroundResource(R.drawable.backimage);
            } else {
                mRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
            }

            mRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {

        if (mRelativeLayout != null) {

            mRelativeLayout.setVisibility(View.GONE);
        }
    }

    protected void showProgressDialog() {

        showProgressDialog("加载中，请稍候");
    }

    protected void showProgressDialog(String msg) {

        // The dialog is built once and reused. A message passed on later calls is not applied,
        // because only the first call sets it.
        if (mProgressDialog == null) {

            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(msg);
        }

        mProgressDialog.show();
    }

    protected void hideProgressDialog() {

        if (mProgressDialog != null) {

            mProgressDialog.dismiss();
        }
    }

    public void showException(Exception exception) {

        showException(exception, null);
    }

    public void showException(Exception exception, String msg) {

        // An explicit message wins over the exception. A VolleyError shows fixed text, and other
        // exceptions show their own message. If the message is empty and the exception is null,
        // nothing is shown.
        if (!TextUtils.isEmpty(msg)) {

            ToastUtil.show(getActivity(), msg);

        } else if (exception != null) {

            if (exception instanceof VolleyError) {

                ToastUtil.show(getActivity(), "请求数据失败，请重试");

            } else {

                ToastUtil.show(getActivity(), exception.getMessage());
            }
        }
    }

    public boolean hasError(BaseModel baseEntity, boolean isShowErrorMsg) {

        boolean hasError = false;

        // 判断请求数据出错
        if (baseEntity != null && baseEntity.result != null && !baseEntity.result.equals("1")) {

            hasError = true;
            if (isShowErrorMsg) {

                String tip = baseEntity.msg;
                if (TextUtils.isEmpty(tip)) {

                    // The server message is used when present, with fixed text as the fallback.
                    tip = "请求数据失败，请重试";
                }

                ToastUtil.show(getActivity(), tip);
            }
        }

        return hasError;
    }

    public void updateUnreadCount() {}

    public void callNotificationCountAPI() {

        boolean isLogin = LoginManager.getInstance(getActivity()).isLogin();
        // The count is only requested for logged-in users; request errors are ignored.
        if (isLogin) {

            APIManager.getInstance(getActivity()).getNotificationCount(new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {


                }
            }, new Response.Listener<NotificationCount>() {

                @Override
                public void onResponse(NotificationCount response) {

                    // An empty count leaves the stored value and the badges unchanged.
                    if (response != null && !TextUtils.isEmpty(response.count)) {

                        SettingsManager.setUnreadCount(response.count);
                        updateUnreadCount();
                        // The response can arrive after the fragment has been detached from its
                        // activity.
                        if (getActivity() != null) {

                            if (getActivity() instanceof MainActivity) {

                                ((MainActivity) getActivity()).updateUnreadMsg();
                            }
                        }
                    }
                }
            });
        }
    }
}
