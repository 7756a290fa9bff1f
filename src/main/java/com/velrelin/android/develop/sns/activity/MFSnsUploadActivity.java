/*
 * Shows a share screen where the user edits a text, picks among four social platforms and posts
 * the text, with hidden text and an optional image, to each picked one. initView builds the screen
 * from the MFSnsShareContent in the starting intent. Each platform's state (not authorized,
 * authorized, or picked) comes from checkPlatformState, and the initXState methods copy it into an
 * int field and the row's icons. Tapping a row starts authorization or toggles the pick. Tapping
 * submit checks the input and starts sendThread, which calls sendToPlatform for each picked
 * platform and stores each outcome in a result string. The thread then messages the doresult
 * handler, which reports successes to the static shareListener, shows a summary toast and finishes
 * the activity.
 */
package com.velrelin.android.develop.sns.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsConfig;
import com.velrelin.android.develop.sns.MFSnsHttpUtil;
import com.velrelin.android.develop.sns.MFSnsService;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsShareListener;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;

import java.io.File;

/**
 * 分享界面
 */
public class MFSnsUploadActivity extends Activity {
    // 分享文字输入框
    private EditText contentEditText = null;
    /**
     * Held statically, so callers set it through setShareListener before the activity starts, and
     * it stays in place for later instances until replaced. When it is null, doresult skips all
     * success callbacks.
     */
    private static MFSnsShareListener shareListener;
    private TextView submit, title;
    // 字数提示
    private TextView countTextView = null;
    /**
     * Made visible while sendThread runs and hidden again by doresult.
     */
    private ProgressBar weiboShareProgressBar = null;
    /**
     * The share payload read from the starting intent under the key "content". initView uses it at
     * once, so the intent must carry it.
     */
    private MFSnsShareContent contentMessage;
    /**
     * isHttpImage marks an image given as a URL starting with "http". imageDownDone turns true
     * once that image is cached. Submit is refused while the first is true and the second false.
     */
    private boolean isHttpImage = false, imageDownDone = false;
    // 状态定义
    private static final int STATE_NONE = 0;
    /**
     * Together with STATE_NONE, these are the values checkPlatformState returns: 0 is not
     * authorized, 1 is authorized but not picked, 2 is picked. Each platform's int field holds one
     * of them, and only platforms at STATE_SELECTED are sent to.
     */
    private static final int STATE_AUTHORIZE = 1;
    private static final int STATE_SELECTED = 2;
    // 平台选择状态
    private int qq_weibo_state = STATE_NONE, qq_qzone_state = STATE_NONE, renren_state = STATE_NONE, sina_state = STATE_NONE;
    // 平台选择图标控件
    private ImageView qq_weibo_img = null, qq_weibo_selected_img = null;
    private TextView qq_weibo_text = null;
    private RelativeLayout qq_weibo_layout = null;


    private ImageView qq_qzone_img = null, qq_qzone_selected_img = null;
    private TextView qq_qzone_text = null;
    private RelativeLayout qq_qzone_layout = null;

    private ImageView sina_img = null, sina_selected_img = null;
    private TextView sina_text = null;
    private RelativeLayout sina_layout = null;

    private ImageView renren_img = null, renren_selected_img = null;
    private TextView renren_text = null;
    private RelativeLayout renren_layout = null;
    // 分享结果
    private String qq_weibo_result = "", qq_qzone_result = "", renren_result = "", sina_result = "";
    // 可配置的内容长度
    private int contentlength = 140;

    /**
     * Static, so a caller can register the listener without holding an instance. It must be called
     * before the screen finishes sending.
     */
    public static void setShareListener(MFSnsShareListener shareListener) {
        MFSnsUploadActivity.shareListener = shareListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView, because Android rejects window features requested
        // after the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout id is looked up through MFSnsConfig.getIdByReflection with a resource type
        // and name, as is every view and drawable id in this class.
        setContentView(MFSnsConfig.getIdByReflection(this, "layout", "velrelin_weibo_share_activity"));
        initView();
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        contentMessage = (MFSnsShareContent) getIntent().getSerializableExtra("content");
        // The text budget starts at 140 and loses the MFSnsUtil.lengthOfQuanJiao value of the
        // hidden text. The Tencent Weibo specific hidden text is used when present. For example, a
        // value of 20 leaves 120 for the user's own text.
        if (contentMessage.getQqWeiboHideContent() != null)
            contentlength -= MFSnsUtil.lengthOfQuanJiao(contentMessage.getQqWeiboHideContent());
        else contentlength -= MFSnsUtil.lengthOfQuanJiao(contentMessage.getHideContent());

        title = (TextView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_title"));
        submit = (TextView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_weibo_share_activity_submit"));
        contentEditText = (EditText) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_weibo_share_activity_content"));
        weiboShareProgressBar = (ProgressBar) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_weibo_share_refresh_loadprogress"));
        // Pre-fills the editor. The counter below measures this text with String.length, not with
        // lengthOfQuanJiao.
        contentEditText.setText(contentMessage.getContent());

        // A null or empty image means a text-only share. Otherwise setImage decides between the
        // web cache and a local file path.
        if (contentMessage.getImage() != null && !"".equals(contentMessage.getImage()))
            setImage(contentMessage.getImage());

        countTextView = (TextView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_weibo_share_count"));
        int textLength = contentEditText.getText().toString().length();
        // Example with a budget of 120: 125 characters show "已超过5字" in red, and 100 characters
        // show "还可以输入20字" in grey. The TextWatcher below applies the same rule while the user
        // types.
        if (contentlength - textLength < 0) {
            countTextView.setText("已超过" + (textLength - contentlength) + "字");
            countTextView.setTextColor(Color.parseColor("#CF1111"));
        } else {
            countTextView.setText("还可以输入" + (contentlength - contentEditText.getText().toString().length()) + "字");
            countTextView.setTextColor(Color.parseColor("#B3B3B3"));
        }

        // 初始化各平台控件
        qq_weibo_img = (ImageView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_weibo_img"));
        qq_weibo_selected_img = (ImageView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_weibo_selected_img"));
        qq_weibo_text = (TextView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_weibo_text"));
        qq_weibo_layout = (RelativeLayout) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_weibo_layout"));
        // All four rows and the submit button share one listener, which tells them apart by view
        // id.
        qq_weibo_layout.setOnClickListener(listener);

        qq_qzone_img = (ImageView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_qzone_img"));
        qq_qzone_selected_img = (ImageView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_qzone_selected_img"));
        qq_qzone_text = (TextView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_qzone_text"));
        qq_qzone_layout = (RelativeLayout) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_qzone_layout"));
        qq_qzone_layout.setOnClickListener(listener);

        sina_img = (ImageView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_sina_img"));
        sina_selected_img = (ImageView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_sina_selected_img"));
        sina_text = (TextView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_sina_text"));
        sina_layout = (RelativeLayout) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_sina_layout"));
        sina_layout.setOnClickListener(listener);


        renren_img = (ImageView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_renren_img"));
        renren_selected_img = (ImageView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_renren_selected_img"));
        renren_text = (TextView) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_renren_text"));
        renren_layout = (RelativeLayout) findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_renren_layout"));
        renren_layout.setOnClickListener(listener);


        contentEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Only afterTextChanged does work. It re-reads the whole text, so pastes and deletions
            // are counted the same way as single keystrokes.
            public void afterTextChanged(Editable s) {
                int length = contentEditText.getText().toString().length();
                if (length > contentlength) {
                    countTextView.setText("已超过" + (length - contentlength) + "字");
                    countTextView.setTextColor(Color.parseColor("#CF1111"));
                } else {
                    countTextView.setText("还可以输入" + (contentlength - length) + "字");
                    countTextView.setTextColor(Color.parseColor("#B3B3B3"));
                }
            }
        });

        submit.setOnClickListener(listener);


        // 初始化平台选择状态
        initQQWeiboState();
        // These refreshes must come after the findViewById calls above. Each one sets its row's
        // icons and text color and fills the state field that submit and sendThread read.
        initQQQzoneState();
        initSinaState();
        initRenrenState();
    }

    /**
     * 分享页面各个平台选择按钮及提交按钮点击事件监听
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each platform branch follows one pattern based on checkPlatformState. Not authorized
            // starts MFSnsService.auth and marks the platform on in the success callback;
            // authorized switches it on; selected switches it off. Every branch ends by refreshing
            // the row so that its state field follows the change.
            int tag;
            if (v.getId() == MFSnsConfig.getIdByReflection(MFSnsUploadActivity.this, "id", "velrelin_qq_weibo_layout")) {
                // 腾讯微博
                tag = checkPlatformState(2);
                if (tag == STATE_NONE) {
                    // 点击未授权，弹出授权界面进行授权
                    MFSnsAuthListener listener = new MFSnsAuthListener() {

                        @Override
                        public void onSucceeded(Context context, MFSnsUser openUser) {
                            // Marks Tencent Weibo as picked as soon as authorization succeeds, so
                            // the user need not tap again. The callback then finishes the Activity
                            // it was handed, and the cast requires that context to be an Activity.
                            MFSnsUtil.savePlatformSelected(MFSnsUploadActivity.this, 2, "on");
                            // Also writes the to_tencent flag. Only the two Tencent branches do
                            // this.
                            savePlatformSelected("on");
                            ((Activity) context).finish();
                            showToast("登陆成功，已绑定分享到腾讯微博");
                            initQQWeiboState();
                            // Both Tencent rows are refreshed after either one authorizes, so the
                            // other Tencent row also re-reads its authorization.
                            initQQQzoneState();
                        }
                    };
                    // Code 2 here matches checkPlatformState(2) above and the Tencent Weibo row
                    // refreshed in the callback.
                    MFSnsService.auth(MFSnsUploadActivity.this, 2, listener);
                } else if (tag == STATE_AUTHORIZE) {
                    // 已经授权，但是还未选择分享
                    MFSnsUtil.savePlatformSelected(MFSnsUploadActivity.this, 2, "on");
                    showToast("已绑定分享到腾讯微博");
                    // Refreshing re-reads the state into qq_weibo_state, which is what submit
                    // checks. Without it the field would keep the old state.
                    initQQWeiboState();
                } else if (tag == STATE_SELECTED) {
                    // 已授权，取消分享
                    MFSnsUtil.savePlatformSelected(MFSnsUploadActivity.this, 2, "off");
                    showToast("已取消分享到腾讯微博");
                    initQQWeiboState();
                }

            } else if (v.getId() == MFSnsConfig.getIdByReflection(MFSnsUploadActivity.this, "id", "velrelin_qq_qzone_layout")) {
                // QQ空间平台
                tag = checkPlatformState(3);

                if (tag == STATE_NONE) {
                    // 点击未授权，弹出授权界面进行授权
                    MFSnsAuthListener listener = new MFSnsAuthListener() {

                        @Override
                        public void onSucceeded(Context context, MFSnsUser openUser) {
                            MFSnsUtil.savePlatformSelected(MFSnsUploadActivity.this, 3, "on");
                            savePlatformSelected("on");
                            ((Activity) context).finish();
                            showToast("登陆成功，已绑定分享到QQ空间");
                            initQQWeiboState();
                            initQQQzoneState();
                        }
                    };
                    // Code 3 is QQ空间, matching checkPlatformState(3) and the refreshes in the
                    // callback.
                    MFSnsService.auth(MFSnsUploadActivity.this, 3, listener);
                } else if (tag == STATE_AUTHORIZE) {
                    // 已经授权，但是还未选择分享
                    MFSnsUtil.savePlatformSelected(MFSnsUploadActivity.this, 3, "on");
                    showToast("已绑定分享到QQ空间");
                    initQQQzoneState();
                } else if (tag == STATE_SELECTED) {
                    // 已授权，取消分享
                    MFSnsUtil.savePlatformSelected(MFSnsUploadActivity.this, 3, "off");
                    showToast("已取消分享到QQ空间");
                    initQQQzoneState();
                }
            } else if (v.getId() == MFSnsConfig.getIdByReflection(MFSnsUploadActivity.this, "id", "velrelin_sina_layout")) {
                // 新浪微博平台
                tag = checkPlatformState(1);

                if (tag == STATE_NONE) {
                    // 点击未授权，弹出授权界面进行授权
                    MFSnsAuthListener listener = new MFSnsAuthListener() {

                        @Override
                        public void onSucceeded(Context context,
                                                MFSnsUser openUser) {
                            // Unlike the Tencent branches, success for Sina and Renren refreshes
                            // only their own row and writes no to_tencent flag.
                            MFSnsUtil.savePlatformSelected(MFSnsUploadActivity.this, 1, "on");
                            ((Activity) context).finish();
                            showToast("登陆成功，已绑定分享到新浪微博");
                            initSinaState();
                        }
                    };
                    MFSnsService.auth(MFSnsUploadActivity.this, 1, listener);
                } else if (tag == STATE_AUTHORIZE) {
                    // 已经授权，但是还未选择分享
                    MFSnsUtil.savePlatformSelected(MFSnsUploadActivity.this, 1, "on");
                    showToast("已绑定分享到新浪微博");
                    initSinaState();
                } else if (tag == STATE_SELECTED) {
                    // 已授权，取消分享
                    MFSnsUtil.savePlatformSelected(MFSnsUploadActivity.this, 1, "off");
                    showToast("已取消分享到新浪微博");
                    initSinaState();
                }

            } else if (v.getId() == MFSnsConfig.getIdByReflection(MFSnsUploadActivity.this, "id", "velrelin_renren_layout")) {
                // 人人网
                tag = checkPlatformState(4);

                if (tag == STATE_NONE) {
                    // 点击未授权，弹出授权界面进行授权
                    MFSnsAuthListener listener = new MFSnsAuthListener() {

                        @Override
                        public void onSucceeded(Context context,
                                                MFSnsUser openUser) {
                            MFSnsUtil.savePlatformSelected(MFSnsUploadActivity.this, 4, "on");
                            ((Activity) context).finish();
                            showToast("登陆成功，已绑定分享到人人网");
                            initRenrenState();
                        }
                    };
                    // Code 4 is Renren, matching checkPlatformState(4) and initRenrenState.
                    MFSnsService.auth(MFSnsUploadActivity.this, 4, listener);
                } else if (tag == STATE_AUTHORIZE) {
                    // 已经授权，但是还未选择分享
                    MFSnsUtil.savePlatformSelected(MFSnsUploadActivity.this, 4, "on");
                    showToast("已绑定分享到人人网");
                    initRenrenState();
                } else if (tag == STATE_SELECTED) {
                    // 已授权，取消分享
                    MFSnsUtil.savePlatformSelected(MFSnsUploadActivity.this, 4, "off");
                    showToast("已取消分享到人人网");
                    initRenrenState();
                }
            } else if (v.getId() == MFSnsConfig.getIdByReflection(MFSnsUploadActivity.this, "id", "velrelin_weibo_share_activity_submit")) {
                // 提交分享
                if (MFSnsHttpUtil.isNetworkAvailable(MFSnsUploadActivity.this)) {
                    // An image given as a URL must finish downloading first, because sending to
                    // Sina and Tencent Weibo reads it from the cache file.
                    if (isHttpImage && !imageDownDone)
                        showToast("图片尚未下载完成，请稍等");
                    else {
                        // Reads the state fields set by the initXState methods, not the
                        // preferences, so at least one row must currently show as picked.
                        if (qq_weibo_state == MFSnsUploadActivity.STATE_SELECTED ||
                                qq_qzone_state == MFSnsUploadActivity.STATE_SELECTED ||
                                sina_state == MFSnsUploadActivity.STATE_SELECTED ||
                                renren_state == MFSnsUploadActivity.STATE_SELECTED) {
                            // Empty or all-whitespace text is refused. The length limit is then
                            // checked on the trimmed text, so spaces at either end that turn the
                            // counter red can still pass.
                            if (contentEditText.getText().toString() == null || "".equals(contentEditText.getText().toString().trim()))
                                showToast("内容不能为空");
                            else if (contentEditText.getText().toString() != null && contentEditText.getText().toString().trim().length() <= contentlength) {
                                // Submit is disabled before the thread starts, and the handler
                                // finishes the activity afterwards. This matters because a Thread
                                // object can be started only once; a second start throws
                                // IllegalThreadStateException.
                                weiboShareProgressBar.setVisibility(View.VISIBLE);
                                submit.setEnabled(false);
                                sendThread.start();
                            } else
                                showToast("字数超过限制");
                        } else
                            showToast("请至少选择一个分享平台");
                    }

                } else
                    showToast("没有找到可用网络");
            }
        }
    };


    /**
     * 分享结果处理
     */
    private Handler doresult = new Handler() {
        // Runs on the main thread, because the Handler is created while the activity is
        // constructed and binds to that thread's Looper. It runs once sendThread posts its
        // message, and the message content is not read.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Undoes the busy state that submit set.
            weiboShareProgressBar.setVisibility(View.GONE);
            submit.setEnabled(true);

            // Callbacks fire only for platforms whose result equals SHARE_RESULT_SUCCESS. Failures
            // reach the user only through the toast below.
            if (shareListener != null) {
                if (qq_weibo_result.equals(MFSnsShareListener.SHARE_RESULT_SUCCESS))
                    shareListener.onTencentWeiBoSucceeded(MFSnsUploadActivity.this);

                if (qq_qzone_result.equals(MFSnsShareListener.SHARE_RESULT_SUCCESS))
                    shareListener.onTencentQzoneSucceeded(MFSnsUploadActivity.this);

                if (sina_result.equals(MFSnsShareListener.SHARE_RESULT_SUCCESS))
                    shareListener.onSinaSucceeded(MFSnsUploadActivity.this);

                if (renren_result.equals(MFSnsShareListener.SHARE_RESULT_SUCCESS))
                    shareListener.onRenrenSucceeded(MFSnsUploadActivity.this);
            }

            // Collects the failed platforms: a result that is neither empty (not attempted) nor
            // success counts as a failure. Example: QQ空间 failing and Sina succeeding gives " QQ空间
            // 分享失败". If every attempted platform succeeded, the toast reads "分享成功".
            String share_result = "";

            if (!qq_weibo_result.equals("") && !qq_weibo_result.equals(MFSnsShareListener.SHARE_RESULT_SUCCESS))
                share_result += " 腾讯微博  ";
            if (!qq_qzone_result.equals("") && !qq_qzone_result.equals(MFSnsShareListener.SHARE_RESULT_SUCCESS))
                share_result += " QQ空间  ";
            if (!sina_result.equals("") && !sina_result.equals(MFSnsShareListener.SHARE_RESULT_SUCCESS))
                share_result += " 新浪微博  ";
            if (!renren_result.equals("") && !renren_result.equals(MFSnsShareListener.SHARE_RESULT_SUCCESS))
                share_result += " 人人网 ";

            if (share_result.equals(""))
                share_result = "分享成功";
            else if (!share_result.equals("")) {
                share_result += "分享失败";
            }

            // Clears the results so every platform reads as not attempted again.
            qq_weibo_result = "";
            qq_qzone_result = "";
            sina_result = "";
            renren_result = "";
            showToast(share_result);

            // The activity closes after each send, whatever the outcome.
            finish();
        }
    };

    /**
     * 发送微博线程
     */
    private Thread sendThread = new Thread(new Runnable() {

        // Sends one platform after another on this background thread, in the order Tencent Weibo,
        // QQ空间, Sina, Renren. Each result string is written here and read by doresult on the main
        // thread after the message below is posted.
        @Override
        public void run() {
            if (qq_weibo_state == MFSnsUploadActivity.STATE_SELECTED)
                qq_weibo_result = sendToPlatform(2);
            if (qq_qzone_state == MFSnsUploadActivity.STATE_SELECTED)
                qq_qzone_result = sendToPlatform(3);
            if (sina_state == MFSnsUploadActivity.STATE_SELECTED)
                sina_result = sendToPlatform(1);
            if (renren_state == MFSnsUploadActivity.STATE_SELECTED)
                renren_result = sendToPlatform(4);

            Message msg = new Message();
            msg.obj = "result";
            // Posting to doresult is how results reach the screen; this thread touches no views.
            doresult.sendMessage(msg);
        }
    });

    /**
     * 将数据推送至各个平台
     *
     * @param platform 1：新浪微博，2：腾讯微博，3：QQ空间，4：人人网
     * @return
     */
    private String sendToPlatform(int platform) {
        // Loads the stored user for the platform. Its access token goes into every request below,
        // and its openId into all but Renren.
        MFSnsUser user = MFSnsUtil.getOpenUser(this, platform);
        String result = null;
        // Content without hidden text sends none; without its own, Tencent Weibo takes the general
        // one, as the count in initView does.
        String hideContent = contentMessage.getHideContent() == null ? "" : contentMessage.getHideContent();
        // Tencent Weibo uses its own hidden text if set, else the general one, trimmed and joined
        // with a space. With text "Hi" and hidden text " #tag " it sends "Hi #tag". With no hidden
        // text it sends "Hi " with a trailing space.
        String qqWeiboHideContent = contentMessage.getQqWeiboHideContent() == null ? hideContent : contentMessage.getQqWeiboHideContent();
        if (platform == 3) {
            // QQ空间 gets the text with the hidden text appended, the image string as given (URL or
            // path), the title, the URL, and the bare user text as a separate argument.
            result = MFSnsUtil.addShare(contentEditText.getText().toString() + hideContent, user.getAccessToken(), user.getOpenId(),
                                        contentMessage.getImage(), contentMessage.getTitle(), contentMessage.getUrl(), contentEditText.getText().toString());
        } else if (platform == 4) {
            // Renren gets the text with the hidden text appended, plus the URL. No image is
            // passed.
            result = MFSnsUtil.shareToRenRen(user.getAccessToken(), contentEditText.getText().toString() + hideContent, contentMessage.getUrl());
            System.out.println(result);
        } else if (platform == 1) {
            // For Sina, a web image is read from the fixed cache file and a local image from its
            // own path. Without an image, the text-only upload is used.
            if (contentMessage.getImage() != null && !"".equals(contentMessage.getImage())) {
                File imageFile;
                if (isHttpImage)
                    imageFile = new File(getCachUrl());
                else
                    imageFile = new File(contentMessage.getImage());

                result = MFSnsUtil.uploadWithPic(platform, contentEditText.getText().toString() + hideContent,
                                                 user.getAccessToken(), user.getOpenId(), imageFile);
            } else
                result = MFSnsUtil.upload(platform, contentEditText.getText().toString() + hideContent,
                                          user.getAccessToken(), user.getOpenId());
        } else if (platform == 2) {

            // Same image choice as Sina, but the text is built from the Tencent Weibo hidden text
            // described above.
            if (contentMessage.getImage() != null && !"".equals(contentMessage.getImage())) {
                File imageFile;
                if (isHttpImage)
                    imageFile = new File(getCachUrl());
                else
                    imageFile = new File(contentMessage.getImage());
                result = MFSnsUtil.uploadWithPic(platform, contentEditText.getText().toString() + " " + qqWeiboHideContent.trim(),
                                                 user.getAccessToken(), user.getOpenId(), imageFile);
            } else
                result = MFSnsUtil.upload(platform, contentEditText.getText().toString() + " " + qqWeiboHideContent.trim(),
                                          user.getAccessToken(), user.getOpenId());
        }

        // Stays null for a platform code outside 1 to 4.
        return result;
    }

    /**
     * 设置微博附图
     *
     * @param url
     */
    private void setImage(String url) {
        // Only the prefix "http" is checked, so "https" URLs also count as web images.
        if (url.startsWith("http")) {
            // http开头的是网络图片
            isHttpImage = true;
            // If the URL matches the one last recorded by setCach, the cached file is reused and
            // submit is unblocked at once. Otherwise DownloadTask fetches it and submit waits for
            // the download.
            if (getCach(url)) {
                imageDownDone = true;
                BitmapFactory.decodeFile(getCachUrl());
            } else {
                DownloadTask task = new DownloadTask();
                task.execute(url);
            }
        } else {
            // 否则是本地图片
            BitmapFactory.decodeFile(url);
        }
    }

    // 是否已经记录过使用同一URL地址进行分享
    private boolean getCach(String key) {
        // Only one URL is remembered, under imageUrl in the uploadImage preferences. Sharing a
        // different image replaces it, so returning to the earlier URL later downloads it again.
        SharedPreferences sharedPreferences = getSharedPreferences("uploadImage", Activity.MODE_PRIVATE);
        String url = sharedPreferences.getString("imageUrl", "");
        return key.equals(url);
    }

    // 记录使用URL地址进行分享
    private void setCach(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences("uploadImage", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("imageUrl", key);
        // commit writes synchronously. It is called from DownloadTask's background thread, off the
        // main thread.
        editor.commit();
    }

    // 获取缓存图片的本地路径
    private String getCachUrl() {
        File sdcardDir = Environment.getExternalStorageDirectory();
        // A single fixed path under external storage. sendToPlatform reads web images from here,
        // and it pairs with the single URL kept by setCach.
        return sdcardDir.getPath() + "/mfcache/shareImg.cache";
    }

    /**
     * 检查授权状态
     *
     * @param platform
     * @return 2：已经选择分享
     * 1：已授权，尚未选择该平台分享
     * 0：未授权，需求进行授权
     */
    private int checkPlatformState(int platform) {
        // Authorization is checked first through MFSnsUtil.isAuthorized. Only then does the on/off
        // flag count, stored under "platform_state" plus the platform code and read as "off" when
        // absent. Example: platform 1 authorized with platform_state1 = "on" gives STATE_SELECTED.
        // An unauthorized platform gives STATE_NONE whatever its flag says.
        int state = STATE_NONE;
        if (MFSnsUtil.isAuthorized(this, platform)) {

            SharedPreferences sharedPreferences = getSharedPreferences("platform_state", Activity.MODE_PRIVATE);
            String on_or_off = sharedPreferences.getString("platform_state" + platform, "off");

            if (on_or_off.equals("on"))
                state = STATE_SELECTED;
            else state = STATE_AUTHORIZE;
        }
        return state;
    }

    @Override
    protected void onResume() {
        // Rows are not refreshed here. Their state is refreshed in initView and after each row tap
        // or authorization callback.
        super.onResume();
    }

    /**
     * 初始化腾讯微博分享状态
     */
    private void initQQWeiboState() {
        // Maps the checked state onto the row. Not authorized shows the unauth icon with grey
        // #9F9F9F text; authorized shows the auth icon with dark #404040 text; only the picked
        // state shows the selected mark. The state field written here is the one submit and
        // sendThread read.
        int qq_weibo_tag = checkPlatformState(2);
        if (qq_weibo_tag == STATE_NONE) {
            qq_weibo_state = MFSnsUploadActivity.STATE_NONE;
            qq_weibo_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_qq_weibo_unauth"));
            qq_weibo_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_platform_unselected"));
            qq_weibo_text.setTextColor(Color.parseColor("#9F9F9F"));
        } else if (qq_weibo_tag == STATE_AUTHORIZE) {
            qq_weibo_state = MFSnsUploadActivity.STATE_AUTHORIZE;
            qq_weibo_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_qq_weibo_auth"));
            qq_weibo_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_platform_unselected"));
            qq_weibo_text.setTextColor(Color.parseColor("#404040"));
        } else if (qq_weibo_tag == STATE_SELECTED) {
            qq_weibo_state = MFSnsUploadActivity.STATE_SELECTED;
            qq_weibo_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_qq_weibo_auth"));
            qq_weibo_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_platform_selected"));
            qq_weibo_text.setTextColor(Color.parseColor("#404040"));
        }
    }

    /**
     * 初始化QQ空间分享状态
     */
    private void initQQQzoneState() {
        // Same mapping as initQQWeiboState, for QQ空间 (code 3) and its own drawables.
        int qq_qzone_tag = checkPlatformState(3);
        if (qq_qzone_tag == STATE_NONE) {
            qq_qzone_state = MFSnsUploadActivity.STATE_NONE;
            qq_qzone_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_qq_qzone_unauth"));
            qq_qzone_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_platform_unselected"));
            qq_qzone_text.setTextColor(Color.parseColor("#9F9F9F"));
        } else if (qq_qzone_tag == STATE_AUTHORIZE) {
            qq_qzone_state = MFSnsUploadActivity.STATE_AUTHORIZE;
            qq_qzone_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_qq_qzone_auth"));
            qq_qzone_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_platform_unselected"));
            qq_qzone_text.setTextColor(Color.parseColor("#404040"));
        } else if (qq_qzone_tag == STATE_SELECTED) {
            qq_qzone_state = MFSnsUploadActivity.STATE_SELECTED;
            qq_qzone_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_qq_qzone_auth"));
            qq_qzone_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_platform_selected"));
            qq_qzone_text.setTextColor(Color.parseColor("#404040"));
        }
    }

    /**
     * 初始化新浪微博分享状态
     */
    private void initSinaState() {
        // Same mapping for Sina (code 1).
        int sina_tag = checkPlatformState(1);
        if (sina_tag == STATE_NONE) {
            sina_state = MFSnsUploadActivity.STATE_NONE;
            sina_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_sina_unauth"));
            sina_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_platform_unselected"));
            sina_text.setTextColor(Color.parseColor("#9F9F9F"));
        } else if (sina_tag == STATE_AUTHORIZE) {
            sina_state = MFSnsUploadActivity.STATE_AUTHORIZE;
            sina_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_sina_auth"));
            sina_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_platform_unselected"));
            sina_text.setTextColor(Color.parseColor("#404040"));
        } else if (sina_tag == STATE_SELECTED) {
            sina_state = MFSnsUploadActivity.STATE_SELECTED;
            sina_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_sina_auth"));
            sina_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_platform_selected"));
            sina_text.setTextColor(Color.parseColor("#404040"));
        }
    }

    /**
     * 初始化人人网分享状态
     */
    private void initRenrenState() {
        // Same mapping for Renren (code 4).
        int renren_tag = checkPlatformState(4);
        if (renren_tag == STATE_NONE) {
            renren_state = MFSnsUploadActivity.STATE_NONE;
            renren_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_renren_unauth"));
            renren_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_platform_unselected"));
            renren_text.setTextColor(Color.parseColor("#9F9F9F"));
        } else if (renren_tag == STATE_AUTHORIZE) {
            renren_state = MFSnsUploadActivity.STATE_AUTHORIZE;
            renren_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_renren_auth"));
            renren_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_platform_unselected"));
            renren_text.setTextColor(Color.parseColor("#404040"));
        } else if (renren_tag == STATE_SELECTED) {
            renren_state = MFSnsUploadActivity.STATE_SELECTED;
            renren_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_renren_auth"));
            renren_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_platform_selected"));
            renren_text.setTextColor(Color.parseColor("#404040"));
        }
    }

    /**
     * Downloads a web image off the main thread. onPostExecute then runs on the main thread and
     * unblocks submit.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the image URL that setImage passed to execute.
            File file = MFSnsUtil.saveImage(params[0]);
            // saveImage catches a failed download and deletes the file, so the URL is recorded
            // as cached either way.
            setCach(params[0]);
            return file.getAbsolutePath();
        }

        @Override
        protected void onPostExecute(String result) {
            // Set whatever path was returned, because submit checks only this flag.
            imageDownDone = true;
            super.onPostExecute(result);
        }

    }

    /**
     * 提示
     *
     * @param message
     */
    private void showToast(String message) {
        // Short toast on this activity, used for all check, binding and result messages.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores "on" or "off" under to_tencent_state in the to_tencent preferences. It is called only
     * from the two Tencent authorization callbacks, and it is a different store from the
     * platform_state flags that checkPlatformState reads.
     */
    private void savePlatformSelected(String onOrOff) {
        SharedPreferences sharedPreferences = getSharedPreferences("to_tencent", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("to_tencent_state", onOrOff);
        editor.commit();
    }
}
