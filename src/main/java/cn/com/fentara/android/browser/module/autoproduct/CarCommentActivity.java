package cn.com.fentara.android.browser.module.autoproduct;

import cn.com.fentara.android.browser.module.onlineproduct.OnlineCommentScoreActivity;

/**
 * 车系发表点评：与产品点评是同一个页面，车系id由extra "carSerialId"传入
 */
public class CarCommentActivity extends OnlineCommentScoreActivity {
}
